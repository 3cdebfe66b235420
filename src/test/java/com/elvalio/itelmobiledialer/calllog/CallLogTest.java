/*
 * Checks the three tabs of the call log screen against two rows inserted into the dialer database,
 * and checks that tapping a row sends its number to the dialer. rows() finds a tab's ListFragment
 * by its pager tag and waits for its adapter to fill. It then builds every row view and idles the
 * main looper so each row's name lookup can write its text. It also keeps the first row in
 * lastRow, so a row click must follow a rows() call for the right tab.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.CallLogEntry;
import com.elvalio.itelmobiledialer.a.DialerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	CallLogActivity log;

	/**
	 * Writes one call log row dated now. The type and duration in seconds are stored exactly as
	 * given.
	 */
	static void call(String number, int type, long seconds) {
		CallLogEntry entry = new CallLogEntry();
		entry.number = number;
		entry.type = type;
		entry.date = System.currentTimeMillis();
		entry.duration = seconds;
		DialerDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCallLog(entry);
	}

	/** Each row of a page as "name line|number line|duration", once its name lookup has run. */
	List<String> rows(int page) throws InterruptedException {
		// "android:switcher:<pager id>:<page>" is the tag FragmentPagerAdapter gives its
		// fragments, so this finds the fragment already attached for that page.
		ListView list = ((ListFragment) log.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)).getListView();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the adapter to load. If it stays empty, views.get(0) below throws
		// IndexOutOfBoundsException.
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) views.add(list.getAdapter().getView(i, null, list));
		// The idle comes after all views are built, so lookups posted by getView have finished
		// before any text is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (View row : views)
			rows.add(text(row, R.id.pcl_name) + "|" + text(row, R.id.pcl_number) + "|" + text(row, R.id.pcl_duration));
		lastRow = views.get(0);
		return rows;
	}

	/**
	 * The first row view of the most recent rows() call.
	 */
	View lastRow;

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void threeTabsListTheirCallsAndRowTapPutsNumberInDialer() throws Exception {
		// Clears the database first, so only the two rows inserted next are listed.
		DialerDatabase.reset();
		call("+1 (555) 0101", 0, 65);
		call("5550199", 3, 3725);
		List<Intent> toDialer = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				toDialer.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ViewPager pager = log.findViewById(R.id.viewPager);
		// Tab 0 lists the newer row first. Durations show as 3725 s = 1 h 2 min 5 s giving
		// "1:02:05", and 65 s giving "01:05". The number sits on the name line with "Unknown"
		// under it.
		assertEquals(List.of("5550199|Unknown|1:02:05", "+1 (555) 0101|Unknown|01:05"), rows(0));

		log.findViewById(R.id.favourites).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, log.findViewById(R.id.voip_indicator).getVisibility());
		// The favourites button moves the pager to tab 1, which shows only the type 0 row.
		assertEquals(List.of("+1 (555) 0101|Unknown|01:05"), rows(1));

		pager.setCurrentItem(2); // the swipe's end
		assertEquals(View.VISIBLE, log.findViewById(R.id.accessnumber_indicator).getVisibility());
		assertEquals(View.INVISIBLE, log.findViewById(R.id.voip_indicator).getVisibility());
		// Tab 2 shows only the type 3 row, and the indicators swap visibility.
		assertEquals(List.of("5550199|Unknown|1:02:05"), rows(2));

		// Called again only to set lastRow to tab 1's first row before clicking it.
		rows(1);
		lastRow.findViewById(R.id.item_content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The number reaches the dialer without spaces or parentheses, and the log screen closes.
		assertEquals("+15550101", toDialer.get(0).getStringExtra("shownumber"));
		assertTrue(log.isFinishing());
	}
}
