/*
 * Exercises the instant-messaging screens under Robolectric: the messenger's tab host, the
 * conversations list and a single chat, which all read messages from DialerDatabase and react to
 * local broadcasts. receive imitates an incoming message by storing an unread record and then
 * broadcasting it, and a receiver on the dialer-GUI action captures what the chat sends out. A
 * TabHost shadow supplies the current tab's indicator, and openTab builds the tab's activity from
 * its intent. The database is reset before each test, so unread marks and message counts start
 * from nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.a.MessageRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The Config annotation installs the TabHost shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessengerTest.TabHostShowingIndicators.class)
public class MessengerTest {
	/** Robolectric's TabHost keeps each tab's indicator and intent but names no current indicator. */
	@Implements(TabHost.class)
	public static class TabHostShowingIndicators extends ShadowTabHost {
		@Implementation
		protected View getCurrentTabView() {
			// The current tab spec's shadow holds the indicator as a view, which is returned as
			// the current tab view.
			return shadowOf(getCurrentTabSpec()).getIndicatorAsView();
		}
	}

	/** Selects the tab and starts the activity its intent names, as the tab host would. */
	private static <T extends Activity> ActivityController<T> openTab(MessengerActivity messenger, String tag, Class<T> type) {
		// Selecting by tag only changes the host's current spec; the activity it names is built
		// from that spec's content intent on the next line.
		messenger.getTabHost().setCurrentTabByTag(tag);
		return Robolectric.buildActivity(type, shadowOf(shadowOf(messenger.getTabHost()).getCurrentTabSpec())
				.getContentAsIntent()).setup();
	}
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() {
		// Clears the shared database instance so records from earlier tests do not count as
		// messages or unread marks.
		DialerDatabase.reset();
	}

	/** What the dialer's SIP side does with a received message: stores it unread, then broadcasts it. */
	private void receive(String number, String text) {
		MessageRecord record = new MessageRecord();
		record.type = 1;
		record.number = number;
		record.content = text;
		record.date = System.currentTimeMillis();
		// The record is stored before the broadcast, so a screen that reloads from the database on
		// the broadcast finds it; the idle then delivers the broadcast.
		DialerDatabase.getInstance(app).insertMessage(record);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent")
				.putExtra("incomingmessage", new String[] { number, text }));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int resId(Drawable drawable) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void receivedMessageIsMarkedNewUntilItsConversationIsOpened() {
		final List<String[]> toDialer = new ArrayList<String[]>();
		// Records the string array each outgoing message is broadcast with, in send order.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				toDialer.add(intent.getStringArrayExtra("outgoingmessage"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		// The contacts tab is current, so the two incoming messages can only show up on the
		// messages tab's indicator.
		openTab(messenger, "contacts", ContactStatusActivity.class);
		receive("5550100", "hi");
		receive("5550100", "hello");
		View messagesTab = ((LinearLayout) messenger.messagesTabIndicator).getChildAt(0);
		// With two unread messages the messages tab shows the new-message background.
		assertEquals(R.drawable.ims_tab_r_new_message, resId(messagesTab.getBackground()));

		ActivityController<AllMessagesActivity> all = openTab(messenger, "messages", AllMessagesActivity.class);
		ListView conversations = (ListView) all.get().findViewById(R.id.all_message_list);
		// The one conversation is row 0; getView builds it from the adapter, showing the newest
		// text, "hello".
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("hello", ((TextView) row.findViewById(R.id.last_ims)).getText().toString());
		ImageView mark = (ImageView) row.findViewById(R.id.new_message);
		assertEquals(R.drawable.ic_ims_new_message, resId(mark.getDrawable()));

		// Clicking the row starts MessageActivity for the conversation; opening it clears the
		// unread state checked next.
		row.performClick();
		ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// A new MessengerActivity is built so the indicator is drawn again from the database, now
		// showing the normal background.
		messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		messagesTab = ((LinearLayout) messenger.messagesTabIndicator).getChildAt(0);
		assertEquals(R.drawable.ims_tab_r_norm, resId(messagesTab.getBackground()));
		receive("5550100", "still there?");
		ListView messages = (ListView) chat.get().findViewById(R.id.message_list);
		// The message that came in while the chat was open is appended: three records, the third
		// of the received type.
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals(1, ((MessageRecord) messages.getAdapter().getItem(2)).type);
		((TextView) chat.get().findViewById(R.id.message_out)).setText("yes");
		chat.get().findViewById(R.id.button_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Send broadcasts the number and the text together as one array.
		assertArrayEquals(new String[] { "5550100", "yes" }, toDialer.get(0));
		chat.pause().stop().destroy();

		// Pausing and resuming the conversations list makes it show the sent "yes" and the
		// transparent mark, since nothing is unread now.
		all.pause().resume();
		row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("yes", ((TextView) row.findViewById(R.id.last_ims)).getText().toString());
		mark = (ImageView) row.findViewById(R.id.new_message);
		assertEquals(R.drawable.ic_ims_transparent, resId(mark.getDrawable()));
	}
}
