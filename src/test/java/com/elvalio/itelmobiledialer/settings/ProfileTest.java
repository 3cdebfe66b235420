/*
 * Tests the profile fetch and what the dialer does with its result, using the context,
 * preferences, switch, web service and screen helpers inherited from ProfileSession. A successful
 * fetch serialises a ServiceConfig to the "XMLValues" file and writes the switch and top-up
 * addresses into preferences, after which the dialer stores the credentials and registers. A
 * failed fetch reports why and leaves neither file nor switch address. Further tests check the
 * access-number setting when the saved choice is beyond the new profile, and the balance shown
 * from the account screen.
 */
package com.elvalio.itelmobiledialer.settings;

import android.preference.ListPreference;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ProfileSession;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileSession {
	@Test
	public void profileFetchWritesXMLValuesAndDialerRegisters() throws Exception {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		ServiceConfig profile;
		// The profile is read back with Java serialisation; try-with-resources closes the stream.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("XMLValues"))) {
			profile = (ServiceConfig) in.readObject();
		}
		assertEquals(Arrays.asList("+15550100123", "+15550100124"), profile.getLanAccesses());
		assertEquals(Arrays.asList("4711", "4712"), profile.getPinKeys());
		assertEquals("127.0.0.1", prefs().getString("switch_ip", null));
		assertEquals(String.valueOf(sw.port()), prefs().getString("switch_port", null));
		assertEquals("127.0.0.1:5098", prefs().getString("topup_ip", null) + ":" + prefs().getString("topup_port", null));
		// The fetch must also flag the settings screen to be reloaded.
		assertTrue(G3SettingsActivity.needsReload);
		// the dialer stored the credentials and registered with the profile's switch
		assertEquals("1001/alpha1001", prefs().getString("username", null) + "/" + prefs().getString("password", null));
		TextView info = (TextView) dialer.findViewById(R.id.info);
		// Registration completes asynchronously, so the test waits for the status text.
		waitFor(() -> info.getText().toString().equals("Registered"));
	}

	@Test
	public void accessChosenUnderALongerProfileSelectsNothingUntilChosenAgain() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		// the third access number of an earlier profile; this one has two
		prefs().edit().putInt("selected_access", 2).commit();
		// Index 2 is past the two entries this profile offers.
		shadowOf(dialer).clickMenuItem(R.id.settings);
		ListPreference access = (ListPreference) opened(dialer, G3SettingsActivity.class).findPreference("accessNumber");
		assertEquals(2, access.getEntries().length);
		// An out-of-range saved index shows no entry as chosen, rather than failing.
		assertNull(access.getEntry());
		access.setValue("1");
		// Choosing "1" stores the index 1 as an int under selected_access.
		assertEquals(1, prefs().getInt("selected_access", 0));
	}

	@Test
	public void failedFetchSaysSoAndLeavesNoProfile() {
		ITelMobileDialerGUI dialer = startDialer();
		updateProfile screen = enterCredentials(dialer, "1001", "wrong");
		assertEquals("Profile not updated: Invalid user name or password", ((TextView) screen.findViewById(R.id.profile_status)).getText().toString());
		// With the web service stopped, the retry gets no reply, and the screen stays open
		// reporting it.
		webService.stop();
		screen.onUpdate(null);
		waitFor(() -> ((TextView) screen.findViewById(R.id.profile_status)).getText().toString().contains("No answer"));
		assertFalse(screen.isFinishing());
		assertFalse(new File(context.getFilesDir(), "XMLValues").exists());
		// No switch address is written, so the default given here comes back.
		assertEquals("", prefs().getString("switch_ip", ""));
	}

	@Test
	public void checkBalanceShowsTheAccountsBalance() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		dialer.findViewById(R.id.contact).performClick();
		MyProfileAccount account = opened(dialer, MyProfileAccount.class);
		account.findViewById(R.id.tvCheckBalance).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The balance arrives in a toast after an asynchronous request.
		assertEquals("Balance: 12.50 USD", ShadowToast.getTextOfLatestToast());
	}
}
