package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallDialogueTest {
	@Test
	public void yesHandsTheNumberWithItsPlusToTheDialer() {
		Context app = RuntimeEnvironment.getApplication();
		final String[] startcall = new String[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startcall[0] = intent.getStringExtra("startcall");
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		OutgoingCallDialogue dialogue = Robolectric.buildActivity(OutgoingCallDialogue.class,
				new Intent(app, OutgoingCallDialogue.class).putExtra("phonenumber", "+44 20 7946-0000")).setup().get();
		View buttons = ((ViewGroup) dialogue.findViewById(R.id.msg).getParent()).getChildAt(1);
		((ViewGroup) buttons).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("+442079460000", startcall[0]);
		assertEquals(ITelMobileDialerGUI.class.getName(), shadowOf(dialogue).getNextStartedActivity().getComponent().getClassName());
	}
}
