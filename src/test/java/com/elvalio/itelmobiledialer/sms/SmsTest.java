/*
 * Tests SMS composing, contact picking and history under Robolectric, with DialerDatabase reset
 * and a new FakeContacts registered before each test. A send broadcasts a Bundle to the dialer-GUI
 * action holding a "sendsms" key, recipients under to1, to2 and so on, and the body under
 * "compose"; a receiver captures it. The picker test returns contact URIs as activity results and
 * checks the recipient field and the number chooser, including its rebuild from saved state. The
 * history test seeds two SmsLogEntry rows three days apart and checks the day headers, status
 * icons and the screens the list opens.
 */
package com.elvalio.itelmobiledialer.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.phonebook.FakeContacts;
import com.elvalio.itelmobiledialer.a.SmsLogEntry;
import com.elvalio.itelmobiledialer.util.DeviceIdentity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FakeContacts contacts;

	@Before
	public void fresh() {
		DialerDatabase.reset();
		contacts = FakeContacts.register();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void composedToTwoRecipientsReachesTheDialersSendsms() {
		// A one-element array lets the anonymous receiver hand back the last broadcast's extras.
		final Bundle[] command = new Bundle[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				command[0] = intent.getExtras();
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		NewSMSActivity composer = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
		((TextView) composer.findViewById(R.id.recipient_number)).setText("5550100;5550111;5550122;5550133");
		((TextView) composer.findViewById(R.id.message_body)).setText("see you");
		composer.findViewById(R.id.send_sms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// four are more than the field takes: nothing goes out and the composer stays
		assertNull(command[0]);
		// With too many recipients the composer stays open and shows its recipient hint as a
		// toast.
		assertFalse(composer.isFinishing());
		assertEquals(composer.getString(R.string.sms_recipient_hint), ShadowToast.getTextOfLatestToast());
		((TextView) composer.findViewById(R.id.recipient_number)).setText("5550100; 5550111");
		// Two recipients separated by "; ": the space does not reach to2.
		composer.findViewById(R.id.send_sms).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(command[0].containsKey("sendsms"));
		assertEquals("5550100", command[0].getString("to1"));
		assertEquals("5550111", command[0].getString("to2"));
		// to3 is absent, as only two recipients were given.
		assertNull(command[0].getString("to3"));
		assertEquals("see you", command[0].getString("compose"));
		// A successful send closes the composer.
		assertTrue(composer.isFinishing());
	}

	@Test
	public void pickedContactsFillTheRecipientField() {
		long ann = contacts.contact("Ann", "555-0122");
		// Ann has one number and Bob two, which decides whether a chooser appears.
		long bob = contacts.contact("Bob", "555-0133", "555-0144");
		ActivityController<NewSMSActivity> controller = Robolectric.buildActivity(NewSMSActivity.class).setup();
		NewSMSActivity composer = controller.get();
		ShadowActivity screen = shadowOf(composer);
		composer.findViewById(R.id.add_contact).performClick();
		Intent picker = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// A contact with one number is filled in directly, digits only: "555-0122" becomes
		// "5550122".
		screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + ann)));
		assertEquals("5550122", text(composer, R.id.recipient_number));

		composer.findViewById(R.id.add_contact).performClick();
		// The earlier picker intent is reused, as receiveResult only needs it to match; Bob's two
		// numbers bring up a chooser.
		screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + bob)));
		// the device rotates while the number picker shows: the screen is saved and its dialog rebuilt
		Bundle saved = new Bundle();
		// Saving state while the chooser shows imitates a rotation.
		controller.saveInstanceState(saved);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is Bob's second number, appended after Ann's with ";" and without the dash.
		assertEquals("5550122;5550144", text(composer, R.id.recipient_number));
		// A new composer restored from the saved bundle must rebuild the chooser with Bob's name
		// and his numbers as stored.
		AlertDialog rebuilt = (AlertDialog) Robolectric.buildActivity(NewSMSActivity.class).setup(saved).get().onCreateDialog(R.id.add_contact);
		rebuilt.show();
		assertEquals("Bob", shadowOf(rebuilt).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "555-0133", "555-0144" }, shadowOf(rebuilt).getItems());
	}

	@Test
	public void historyListsDaysWithStatusAndOpensDetailsAndComposer() {
		contacts.contact("Ann", "5550122");
		// The failed message is exactly three days earlier, 3 × 86,400,000 ms, so the two fall on
		// different days.
		long sent = 1700000000000L, failed = sent - 3 * 86400000L;
		SmsLogEntry entry = new SmsLogEntry();
		entry.number = "5550122";
		entry.date = sent;
		entry.type = 0;
		entry.content = "on my way";
		DialerDatabase.getInstance(app).insertSms(entry);
		// The same entry object is reused for the second row after the first insert.
		entry.number = "5550199";
		entry.date = failed;
		entry.type = 1;
		entry.content = "call me";
		DialerDatabase.getInstance(app).insertSms(entry);

		SMSHistoryActivity history = Robolectric.buildActivity(SMSHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.sms_history);
		ListAdapter adapter = list.getAdapter();
		// Two entries on two days give four rows: each day header row followed by its entry,
		// newest day first.
		assertEquals(4, adapter.getCount());
		SimpleDateFormat day = new SimpleDateFormat("dd, MMM yyyy");
		assertEquals(day.format(new Date(sent)), ((TextView) adapter.getView(0, null, list).findViewById(R.id.pcl_header)).getText());
		assertEquals(day.format(new Date(failed)), ((TextView) adapter.getView(2, null, list).findViewById(R.id.pcl_header)).getText());
		View row = adapter.getView(3, null, list);
		assertEquals("5550199", ((TextView) row.findViewById(R.id.pcl_name)).getText());
		assertEquals(R.drawable.sms_failed, shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
		row = adapter.getView(1, null, list);
		// A number found in the contacts shows the contact's name; 5550199 is not found and shows
		// as the number itself.
		assertEquals("Ann", ((TextView) row.findViewById(R.id.pcl_name)).getText());
		assertEquals(R.drawable.sms_successful, shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());

		row.performClick();
		Activity details = Robolectric.buildActivity(ShowSMSDetailsActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("Ann", text(details, R.id.contact_name));
		assertEquals("on my way", text(details, R.id.sms_text));
		assertEquals("successful", text(details, R.id.sms_sent_status));
		// The detail time uses DeviceIdentity.formatTime on the stored date.
		assertEquals(DeviceIdentity.formatTime(sent), text(details, R.id.sms_sent_time));

		history.findViewById(R.id.new_sms).performClick();
		// The history's new-message button opens the composer.
		assertEquals(NewSMSActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
