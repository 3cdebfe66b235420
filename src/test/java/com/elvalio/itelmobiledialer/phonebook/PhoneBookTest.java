/*
 * Tests the phone book's tabs, contact list, details, favourites and groups against FakeContacts,
 * seeded before each test. open seeds five contacts, one with no number, captures local broadcasts
 * to the dialer, starts PhoneBookFragmentActivity and waits until its list shows the four contacts
 * that have numbers. Helpers read the rows adapters build with their letter headers, tap a view
 * inside a row, find a pager page by its fragment tag, and lay the window out at 480 by 800 so
 * size-dependent views get real dimensions. Result codes 500 and 501 mark a started call and SMS,
 * and each closes the book.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	FakeContacts contacts;
	long ann, bob, carl;
	PhoneBookFragmentActivity book;
	/**
	 * Every intent broadcast to the dialer, in arrival order, so get(0) is the first.
	 */
	final List<Intent> toDialer = new ArrayList<Intent>();

	@Before
	public void open() throws Exception {
		contacts = FakeContacts.register();
		// Bob's number is stored formatted; the details screen shows it this way, while the call
		// goes out as "+15550102".
		bob = contacts.contact("Bob Stone", "+1 (555) 0102");
		// The lower-case name still sorts under A, next to Amy.
		ann = contacts.contact("ann Lee", "5550101");
		contacts.contact("Amy", "5550104");
		carl = contacts.contact("Carl", "5550103");
		contacts.contact("Nobody");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				toDialer.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		book = Robolectric.buildActivity(PhoneBookFragmentActivity.class).setup().get();
		// Contacts load asynchronously; waiting here means every test starts with the list filled.
		waitFor(() -> names(list(book)).size() == 4);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs what is queued on the main looper without advancing its clock.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static ListView list(Activity activity) {
		return activity.findViewById(android.R.id.list);
	}

	/** The names the list shows, with each row's letter header where one is shown. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked on each pass, so before the loader delivers, names returns an
		// empty list instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.header);
			String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
			// A row's letter header is prefixed only where its head view is visible, giving
			// "A:Amy" followed by a bare "ann Lee".
			names.add(row.findViewById(R.id.head).getVisibility() == View.VISIBLE ? header.getText() + ":" + name : name);
		}
		return names;
	}

	static void tapRow(ListView list, int position, int target) {
		// A freshly built row is clicked at the target view, which runs the listener the adapter
		// attaches.
		list.getAdapter().getView(position, null, list).findViewById(target).performClick();
	}

	/** The list of the phone book's page (groups and favourites share a layout). */
	ListView page(int position) {
		// Pager fragments are tagged "android:switcher:<pager id>:<position>"; page 1 holds groups
		// and page 2 favourites.
		return book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView().findViewById(R.id.favorite);
	}

	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the window to 480 by 800 so the side index has a height to divide
		// among its letters.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	@Test
	public void tabsFollowTapsAndSwipesAndPhoneTabCloses() {
		ViewPager pager = book.findViewById(R.id.viewPager);
		// The book opens on page 3.
		assertEquals(3, pager.getCurrentItem());
		book.findViewById(R.id.groups).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, book.findViewById(R.id.groups_indicator).getVisibility());
		assertEquals(View.INVISIBLE, book.findViewById(R.id.contacts_indicator).getVisibility());
		// setCurrentItem stands for a finished swipe; the indicators must follow the page change
		// just as they follow a tab tap.
		pager.setCurrentItem(2); // the swipe's end
		assertEquals(View.VISIBLE, book.findViewById(R.id.favourite_indicator).getVisibility());
		assertEquals(View.INVISIBLE, book.findViewById(R.id.groups_indicator).getVisibility());
		book.findViewById(R.id.phone).performClick();
		// The phone tab finishes the book rather than switching pages.
		assertTrue(book.isFinishing());
	}

	@Test
	public void contactListSearchesAndJumpsBySideIndex() throws Exception {
		ListView list = list(book);
		// Nobody is left out, and each initial letter heads only its first row.
		assertEquals(List.of("A:Amy", "ann Lee", "B:Bob Stone", "C:Carl"), names(list));
		EditText search = book.findViewById(R.id.searchText);
		search.setText("n");
		// Filtering by "n" keeps ann Lee and Bob Stone; headers are worked out again, so ann now
		// carries A.
		waitFor(() -> names(list).size() == 2);
		assertEquals(List.of("A:ann Lee", "B:Bob Stone"), names(list));
		search.setText("");
		waitFor(() -> names(list).size() == 4);

		layout(book);
		// Dispatching pre-draw after the layout lets the side index be built from the measured
		// height.
		book.findViewById(R.id.main_window).getViewTreeObserver().dispatchOnPreDraw();
		View side = book.findViewById(R.id.side_index);
		assertEquals("ABC", labels((ViewGroup) side));
		// The three labels share the strip, so a y one pixel below the first third falls in B's
		// slot.
		float bTop = side.getHeight() / 3f + 1; // the top of B's third of the strip
		side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bTop, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", ((TextView) book.findViewById(R.id.scroll_text)).getText().toString());
		// Position 2 is Bob Stone, the first row under B.
		assertEquals(2, list.getSelectedItemPosition());
		// a strip under 25 px high has room for one label
		side.layout(side.getLeft(), side.getTop(), side.getRight(), side.getTop() + 20);
		assertEquals("A", labels((ViewGroup) side));
	}

	static String labels(ViewGroup side) {
		StringBuilder s = new StringBuilder();
		// Joins the labels in child order, e.g. "ABC".
		for (int i = 0; i < side.getChildCount(); i++) s.append(((TextView) side.getChildAt(i)).getText());
		return s.toString();
	}

	@Test
	public void detailsNumbersCallAndSmsReachDialerAndCloseBook() throws Exception {
		// Row 2 is Bob Stone; tapping its content opens the details for a result.
		tapRow(list(book), 2, R.id.content);
		Intent open = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("Bob Stone", open.getStringExtra("name"));
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, open).setup().get();
		assertEquals("Bob Stone", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		ListView numbers = details.findViewById(R.id.phoneno);
		View row = numbers.getAdapter().getView(0, null, numbers);
		assertEquals("+1 (555) 0102", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals("Mobile", ((TextView) row.findViewById(R.id.type)).getText().toString());
		row.findViewById(R.id.call).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The number reaches the dialer stripped of spaces and brackets.
		assertEquals("+15550102", toDialer.get(0).getStringExtra("startcall"));
		assertTrue(details.isFinishing());
		// Starting a call finishes the details with 500; the book, receiving that result, finishes
		// too.
		assertEquals(500, shadowOf(details).getResultCode());
		shadowOf(book).receiveResult(open, 500, null);
		assertTrue(book.isFinishing());

		// A second details screen from the same intent checks the SMS path, which sends the number
		// as stored.
		details = Robolectric.buildActivity(ShowDetailsActivity.class, open).setup().get();
		numbers = details.findViewById(R.id.phoneno);
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.sms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+1 (555) 0102", toDialer.get(1).getStringExtra("startsms"));
		assertEquals(501, shadowOf(details).getResultCode());
	}

	@Test
	public void starTogglesFavouriteShownInFavouritesTab() throws Exception {
		ListView favourites = page(2);
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
				new Intent(book, ShowDetailsActivity.class).putExtra("name", "Carl").putExtra("_id", carl)).setup().get();
		// The star is written through the provider's update and the button shows the on star.
		details.findViewById(R.id.fav).performClick();
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(((android.widget.ImageButton) details.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());
		book.findViewById(R.id.favorites).performClick();
		waitFor(() -> names(favourites).size() == 1);
		// The favourites list heads its single row with "Favourites".
		assertEquals(List.of("Favourites:Carl"), names(favourites));
		favourites.getAdapter().getView(0, null, favourites).performClick();
		Intent open = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(carl, open.getLongExtra("_id", 0));
		details.findViewById(R.id.fav).performClick();
		// Un-starring makes the favourites list reload without Carl.
		waitFor(() -> names(favourites).isEmpty());
		shadowOf(book).receiveResult(open, 501, null); // an SMS was started from the details
		assertTrue(book.isFinishing());
	}

	@Test
	public void groupsListMembersWithSearch() throws Exception {
		// The groups are added after the book opened, so they appear only because the groups page
		// loads them when shown.
		contacts.group("Work", carl);
		contacts.group("Friends", ann, bob);
		book.findViewById(R.id.groups).performClick();
		ListView groups = page(1);
		waitFor(() -> groups.getAdapter().getCount() == 2);
		View friends = groups.getAdapter().getView(1, null, groups);
		assertEquals("(2)", ((TextView) friends.findViewById(R.id.count)).getText().toString());
		friends.performClick();
		Intent open = shadowOf(book).getNextStartedActivityForResult().intent;
		ShowGroupDetailsActivity group = Robolectric.buildActivity(ShowGroupDetailsActivity.class, open).setup().get();
		assertEquals("Friends", ((TextView) group.findViewById(R.id.groupName)).getText().toString());
		waitFor(() -> names(list(group)).size() == 2);
		// Members come from the group's membership rows and get letter headers like the main list.
		assertEquals(List.of("A:ann Lee", "B:Bob Stone"), names(list(group)));
		((EditText) group.findViewById(R.id.searchText)).setText("bo");
		waitFor(() -> names(list(group)).size() == 1);
		tapRow(list(group), 0, R.id.content);
		Intent details = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals(bob, details.getLongExtra("_id", 0));
		// The group screen passes the call result on as its own result, and the book finishes on
		// receiving it.
		shadowOf(group).receiveResult(details, 500, null); // a call was started from the details
		assertEquals(500, shadowOf(group).getResultCode());
		shadowOf(book).receiveResult(open, 500, null);
		assertTrue(group.isFinishing() && book.isFinishing());
	}
}
