/*
 * Shows device contacts that have a phone number and a non-empty name, sorted by localized name,
 * with an alphabetical side index and a search box. Loader 0 queries the contacts provider and
 * switches to the filter URI when there is search text. onLoadFinished hands the cursor to
 * ContactsAdapter and rebuilds the side-index sections, and filterContacts restarts the loader
 * when the filter changes. jumpToSection turns the side-index coordinate touchY into a letter and
 * a list row. onCreateView must run before onActivityCreated, which finds its views in rootView.
 * Setting reloadNeeded makes ContactsPreDrawListener rebuild the index from its own query before
 * the next draw.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;

import java.util.ArrayList;

@SuppressLint("NewApi")
public final class ContactsListFragment extends android.support.v4.app.ListFragment
		implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {


	static Context appContext;
	/**
	 * Filled by onCreateLoader according to API level: PHOTO_URI above GINGERBREAD_MR1, PHOTO_ID
	 * otherwise, with the other three columns the same.
	 */
	private String[] projection;
	private ViewGroup rootView = null;
	private ListView listView = null;
	TextView sectionHint = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver observer = null;
	EditText searchInput = null;
	private ImageButton addContactButton = null;
	/**
	 * The current search filter. Null or empty selects the unfiltered contacts URI. filterContacts
	 * stores empty text as null and compares against this value to skip redundant reloads.
	 */
	String filterText;
	View emptyView = null;
	private Handler handler = null;
	/**
	 * Entries from CustomLinearLayout.buildSideIndex. jumpToSection reads each one as an Object
	 * array holding the letter, the first row and the last row of that section.
	 */
	private ArrayList sections = null;
	ContactsAdapter contactsAdapter;
	/**
	 * These touch coordinates are static, so every instance shares them; jumpToSection reads only
	 * touchY.
	 */
	static float downX;
	static float lastX;
	static float touchY;
	static float lastY;
	/**
	 * Static and shared with ContactsPreDrawListener, which clears it and rebuilds the side index
	 * once for each time it is set.
	 */
	public static boolean reloadNeeded = true;
	GestureDetector gestureDetector;
	private static boolean wasPaused = false;
	Bundle savedState;

	public static Fragment newInstance() {
		return new ContactsListFragment();
	}

	/**
	 * Needs getActivity(), so it works only while the fragment is attached; onResume and onPause
	 * call it.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// searchInput must be non-null here, which means onActivityCreated has already run.
		inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * Maps touchY on the side index to a section and then to a row within it. Example: an index
	 * 260 pixels high with 26 sections gives 10 pixels per section, so touchY 35 picks section 3,
	 * leaving a 5-pixel offset. If that section spans rows 40 to 50, there is 1 pixel per row, so
	 * row 45, which is selected.
	 */
	public final void jumpToSection() {
		int itemPosition;
		int count = sections.size();
		// With no sections the list is left where it is, and count never becomes a divisor.
		if (count > 0) {
			double itemHeight = (double) sideIndex.getHeight() / (double) count;
			itemPosition = (int) (touchY / itemHeight);
			// This is the top pixel of the touched band, taken before clamping, so the row offset
			// below is measured from the band the finger is actually in.
			int convertedPosition = (int) ((double) itemPosition * itemHeight);
			// A touch past either end is clamped. For example, touchY 275 on a 260-pixel index
			// with 26 sections gives 27, which becomes 25.
			if (itemPosition >= count) {
				itemPosition = count - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0) {
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			Log.d("Index Item Position", String.valueOf(itemPosition));
			Object[] section = (Object[]) sections.get(itemPosition);
			String letter = (String) section[0];
			sectionHint.setVisibility(View.VISIBLE);
			// The letter reaches LetterOverlayUpdater through handler.post, so the update runs
			// later on the handler's looper rather than inside this call.
			handler.post(new LetterOverlayUpdater(this, letter));

			int startingPosition = Integer.parseInt(section[1].toString());
			int endingPosition = Integer.parseInt(section[2].toString());
			// Math.max keeps the divisor at least 1 when a section's first and last rows are
			// equal.
			double pixelsPerItem = itemHeight
					/ (double) Math.max(1, endingPosition - startingPosition);
			itemPosition = (int) ((double) startingPosition + (touchY - (double) convertedPosition)
					/ pixelsPerItem);
			convertedPosition = itemPosition;
			// A touch above the index can produce a negative row; that row is shown as row 0.
			getListView().setSelection(convertedPosition >= 0 ? convertedPosition : 0);
		}
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			projection = new String[] { Data._ID, Data.DISPLAY_NAME,
					Data.LOOKUP_KEY, Data.PHOTO_URI };
		} else {
			projection = new String[] { Data._ID, Data.DISPLAY_NAME,
					Data.LOOKUP_KEY, Data.PHOTO_ID };
		}
		Uri CONTENT_URI = null;
		// When the search box exists, its live text replaces filterText, so the stored value
		// matters only before onActivityCreated.
		if (searchInput != null)
			filterText = searchInput.getText().toString();
		if (filterText != null && !filterText.equals("")) {
			Uri baseUri = Contacts.CONTENT_FILTER_URI;
			// Uri.encode keeps the typed text in one path segment even when it holds spaces or
			// slashes.
			CONTENT_URI = Uri.withAppendedPath(baseUri,
					Uri.encode(filterText));

		} else
			CONTENT_URI = Contacts.CONTENT_URI;

		String DISPLAY_NAME = Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = Contacts.HAS_PHONE_NUMBER;
		// Rows need a non-null, non-empty name and has_phone_number=1, with or without search
		// text.
		String WHERE_CLAUSE = "((" + DISPLAY_NAME + " NOTNULL) AND ("
				+ HAS_PHONE_NUMBER + "=1) AND (" + DISPLAY_NAME + " != '' ))";
		// The side index is built from cursors in this order, so the sort order and the index
		// letters must agree.
		String DEFAULT_SORT_ORDER = DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		return new android.support.v4.content.CursorLoader(getActivity(), CONTENT_URI, projection,
				WHERE_CLAUSE, null, DEFAULT_SORT_ORDER);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This field is static and shared. onActivityCreated builds its GestureDetectors from it, and
		// ContactsPreDrawListener queries through it.
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup) inflater.inflate(
				R.layout.phonebook, null);
		return rootView;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// For request 100, a result of 500, 501 or 502 is passed to the host activity, which then
		// finishes; every other result leaves the list open.
		case 100:
			if (resultCode == 502 || resultCode == 501
					|| resultCode == 500) {
				getActivity().setResult(resultCode);
				getActivity().finish();
			}
			break;
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		savedState = bundle;
		super.onCreate(bundle);
		// onLoadFinished uses contactsAdapter and sideIndex, both of which are assigned in
		// onActivityCreated.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor; the loader owns and releases it.
		contactsAdapter.swapCursor(cursor);
		reloadNeeded = true;
		// The sections are rebuilt from the new cursor straight away, and jumpToSection reads them
		// afterward.
		sections = CustomLinearLayout
				.buildSideIndex(cursor, Contacts.DISPLAY_NAME);
		sideIndex.loadSideIndex(sections);
		sectionHint.setVisibility(View.GONE);
	}

	public final boolean filterContacts(String filterText) {
		// Empty text counts as null, so clearing the box and having no filter compare equal. An
		// unchanged filter returns early without a reload. For example, typing a when filterText
		// is null stores a and restarts loader 0, whose onCreateLoader then picks the filter URI.
		// The result is true in every case.
		if (TextUtils.isEmpty(filterText))
			filterText = null;
		if ((this.filterText == null && filterText == null)
				|| (this.filterText != null && this.filterText
						.equals(filterText)))
			return true;
		this.filterText = filterText;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor before the loader releases it.
		contactsAdapter.swapCursor(null);
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		savedState = bundle;
		contactsAdapter = new ContactsAdapter(this);
		setListAdapter(contactsAdapter);
		reloadNeeded = true;

		// Created on the thread that runs onActivityCreated; jumpToSection posts the letter
		// updates to it.
		handler = new Handler();
		mainWindow = (RelativeLayout) rootView
				.findViewById(R.id.main_window);
		searchInput = (EditText) rootView
				.findViewById(R.id.searchText);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		
		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));
		sectionHint = (TextView) rootView.findViewById(R.id.scroll_text);
		sectionHint.setVisibility(View.INVISIBLE);
		// The listener stays on this view tree and fires before every draw, but it does work only
		// while reloadNeeded is set.
		observer = mainWindow.getViewTreeObserver();

		observer.addOnPreDrawListener(new ContactsPreDrawListener(this));

		listView = (ListView) rootView.findViewById(android.R.id.list);
		sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);
		gestureDetector = new GestureDetector(appContext,
				new SideIndexScrollListener(this));

		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
		GestureDetector gestureDetector = new GestureDetector(appContext,
				new ScrollPositionListener(this));
	}

	@Override
	public final void onResume() {
		super.onResume();
			// Each resume flags a side-index rebuild, so the next draw requeries the contacts.
			reloadNeeded = true;
			mainWindow.requestFocus();
		sectionHint.setVisibility(View.INVISIBLE);
		// The keyboard is hidden on both resume and pause, so the fragment does not reopen with it
		// showing.
		hideKeyboard();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
			sectionHint.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
}
