/*
 * Tests how the dialer places calls through an access number. It checks the number and call URI it
 * builds, how native calls it makes or catches are handled, and how the duration of a finished
 * native call reaches its own log. Each test starts from dialerWithProfile() and the shared
 * context and switch of ProfileSession. dial() presses keypad buttons, and placeNativeCall() plays
 * the system's ordered NEW_OUTGOING_CALL broadcast. The final receiver of that broadcast shows
 * whether the app let a number pass, changed it or cancelled it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.CallLog;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ProfileSession;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.settings.G3SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallThroughTest extends ProfileSession {
	@Test
	public void chosenAccessNumberIsDialedWithItsPinAndNotIntercepted() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		shadowOf(dialer).clickMenuItem(R.id.settings);
		G3SettingsActivity settings = opened(dialer, G3SettingsActivity.class);
		ListPreference access = (ListPreference) settings.findPreference("accessNumber");
		assertArrayEquals(new CharSequence[] { "+15550100123", "+15550100124" }, access.getEntries());
		// The value "1" selects the second entry, +15550100124.
		access.setValue("1");
		dial(dialer, "442079460000");
		Intent call = shadowOf(dialer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI joins the chosen access number, 4712 and the dialed digits with commas.
		assertEquals("tel:+15550100124,4712,442079460000", call.getDataString());
		// The app's own call passes the broadcast unchanged, and no further screen opens.
		assertEquals("+15550100124,4712,442079460000", placeNativeCall("+15550100124,4712,442079460000"));
		assertNull(shadowOf(dialer).getNextStartedActivity());
	}

	@Test
	public void nativeCallDurationLandsAsType3Row() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		dial(dialer, "442079460000");
		assertEquals(Intent.ACTION_CALL, shadowOf(dialer).getNextStartedActivity().getAction());
		// the native call ends and the system's call log gets its row
		RoboCursor calls = new RoboCursor();
		calls.setColumnNames(Arrays.asList("type", "number", "duration"));
		// The system's row carries the whole comma-joined string of access number, 4711 and
		// digits, lasting 95 s.
		calls.setResults(new Object[][] { { CallLog.Calls.OUTGOING_TYPE, "+15550100123,4711,442079460000", 95 } });
		shadowOf(context.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, calls);
		context.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the dialed digits after the last comma are kept in the type 3 row, together with
		// the system's 95 s.
		Cursor log = DialerDatabase.getInstance(context).queryCallLogType3();
		assertEquals(1, log.getCount());
		log.moveToFirst();
		assertEquals("442079460000", log.getString(log.getColumnIndex("number")));
		assertEquals(95, log.getLong(log.getColumnIndex("duration")));
		log.close();
	}

	@Test
	public void interceptedNativeCallOffersTheApp() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		// A null result means the app cancelled the native call; it then offers its own dialogue
		// with that number.
		assertNull(placeNativeCall("+442079460000"));
		OutgoingCallDialogue offer = opened(dialer, OutgoingCallDialogue.class);
		assertEquals("+442079460000", offer.getIntent().getStringExtra("phonenumber"));
		// Yes hands the number on with its "+", which the dialer turns into 011
		offer.onYes(null);
		shadowOf(Looper.getMainLooper()).idle();
		// The leading "+" of +442079460000 becomes 011, giving the digits 011442079460000 after
		// the access number and 4711.
		assertEquals("tel:+15550100123,4711,011442079460000", shadowOf(dialer).getNextStartedActivity().getDataString());
		// Runs the broadcast for the dialer's own call so it is not left pending; its result is
		// not checked.
		placeNativeCall("+15550100123,4711,011442079460000");
		// No lets the native call go
		assertNull(placeNativeCall("442079460001"));
		OutgoingCallDialogue second = opened(dialer, OutgoingCallDialogue.class);
		second.onNo(null);
		// No starts the plain tel: call from the dialogue itself, and that call then passes the
		// broadcast untouched.
		assertEquals("tel:442079460001", shadowOf(second).getNextStartedActivity().getDataString());
		assertEquals("442079460001", placeNativeCall("442079460001"));
		// No hands a number with spaces to the system as it is
		assertNull(placeNativeCall("4420 7946 0002"));
		OutgoingCallDialogue third = opened(dialer, OutgoingCallDialogue.class);
		third.onNo(null);
		// The spaced number is carried as is in the URI's scheme-specific part, with nothing
		// stripped.
		assertEquals("4420 7946 0002", shadowOf(third).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	@Test
	public void alwaysAskOffersTheVoipCallAndTheAccessNumber() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		// Turns on always-ask from the Options screen. The dialer must then be registered, since
		// the VoIP choice needs the SIP client.
		Robolectric.buildActivity(Options.class).setup().get().findViewById(R.id.always_ask_yes).performClick();
		waitFor(() -> dialer.sipClient != null && dialer.sipClient.registered);
		dial(dialer, "442079460000");
		// The negative button picks the access number call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:+15550100123,4711,442079460000", shadowOf(dialer).getNextStartedActivity().getDataString());
		// Pressing call again with the digits still in place brings the question back. This time
		// the positive button picks the VoIP call screen.
		dialer.findViewById(R.id.call).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("outgoing", shadowOf(dialer).getNextStartedActivity().getStringExtra("from_dialer"));
		waitFor(() -> sw.logged("call 1001 -> 442079460000: the echo callee rings"));
	}

	@Test
	public void numberEditedInTheFieldIsDialedAndShownOnce() {
		ITelMobileDialerGUI dialer = dialerWithProfile();
		dialer.findViewById(R.id.button_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Replaces the field's text directly, not through the keypad.
		dialer.numberView.setText("5"); // the user replaces the 4 in the field itself
		dialer.findViewById(R.id.call).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:+15550100123,4711,5", shadowOf(dialer).getNextStartedActivity().getDataString());
		// Both the field and the dial buffer hold just "5", so the edited number replaces the
		// pressed one instead of being appended.
		assertEquals("5", dialer.numberView.getText().toString());
		assertEquals("5", dialer.dialBuffer.toString());
	}

	/**
	 * Each character must have a matching "button_<c>" id; otherwise getIdentifier returns 0 and
	 * findViewById returns null. The looper is idled after every key so each press is handled
	 * before the next.
	 */
	private static void dial(ITelMobileDialerGUI dialer, String number) {
		for (char c : number.toCharArray()) {
			dialer.findViewById(dialer.getResources().getIdentifier("button_" + c, "id", dialer.getPackageName())).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		dialer.findViewById(R.id.call).performClick();
	}

	/** The system's NEW_OUTGOING_CALL broadcast; returns the number the call goes on with, null if cancelled. */
	private String placeNativeCall(String number) {
		// A one-slot array lets the anonymous final receiver hand its result out.
		String[] result = new String[1];
		// The number is also the broadcast's initial result data, so a receiver that leaves it
		// alone returns it unchanged.
		context.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context c, Intent i) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
