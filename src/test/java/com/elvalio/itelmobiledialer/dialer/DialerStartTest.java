/*
 * Tests what happens around the dialer's start. One test checks that the access-number tip stays
 * away once it is dismissed with its negative button. The other checks that BOOT_COMPLETED opens
 * the dialer only while the autoStart setting is checked. Both rely on ProfileSession for a dialer
 * with a profile and for the shared context.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ProfileSession;
import com.elvalio.itelmobiledialer.settings.G3SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerStartTest extends ProfileSession {
	@Test
	public void dontShowKeepsTheTipFromShowingAgain() {
		dialerWithProfile();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick your access number under Settings > Access Number.", shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second start that showed the tip again would create a new dialog, so the latest dialog
		// must still be the old one.
		startDialer();
		assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void autoStartStartsTheDialerOnlyWhenAutoStartIsOn() {
		// autoStart is on before any setting is touched, so the first boot broadcast opens the
		// dialer.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ITelMobileDialerGUI.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		ITelMobileDialerGUI dialer = dialerWithProfile();
		shadowOf(dialer).clickMenuItem(R.id.settings);
		G3SettingsActivity settings = opened(dialer, G3SettingsActivity.class);
		((CheckBoxPreference) settings.findPreference("autoStart")).setChecked(false);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
