/*
 * Clicks each button of the more-options screen and checks which activity it starts. The buttons
 * and screens arrays are parallel, so each index pairs a button id with the class its click must
 * open. getNextStartedActivity consumes each started intent, so every check sees only the intent
 * from its own click.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ims.MessengerActivity;
import com.elvalio.itelmobiledialer.settings.AudioSettings;
import com.elvalio.itelmobiledialer.sms.SMSHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest {
	@Test
	public void eachButtonOpensItsScreen() {
		MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		int[] buttons = { R.id.more_messenger, R.id.more_sms, R.id.more_topup, R.id.more_options, R.id.more_audio,
				R.id.more_help, R.id.more_about };
		Class<?>[] screens = { MessengerActivity.class, SMSHistoryActivity.class, TopupAcitivty.class, Options.class,
				AudioSettings.class, G3HelpActivity.class, G3AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			more.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
