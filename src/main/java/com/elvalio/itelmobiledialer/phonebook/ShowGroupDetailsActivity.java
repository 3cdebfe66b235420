/*
 * Lists the members of one contact group, with a search box that narrows the list by name. The
 * group name, the member-count text and the group id arrive as the intent extras gname, count and
 * _id. Loader 0 queries Data rows whose DATA1 equals the group id and whose display name is
 * non-empty, and it adds a LIKE term when there is search text. The results go to
 * GroupContactsAdapter. GroupSearchWatcher calls applySearchFilter on every edit, and the loader
 * restarts only when the normalized text changes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class ShowGroupDetailsActivity extends FragmentActivity implements
		android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

	private GroupContactsAdapter adapter;
	private ListView groupList;
	private TextView groupNameView;
	private TextView countView;

	private String groupName;
	private String countText;
	private Long groupId;
	private String filterText;
	private Handler handler;
	EditText searchInput;

	@SuppressLint("NewApi")
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] _DATA_PROJECTION;
		// DATA1 is both selected and compared with groupId in the selection.
		String GROUP_ROW_ID = Data.DATA1;
		String CONTACT_ID = Data.CONTACT_ID;
		// PHOTO_URI exists only from API 11, so older releases select PHOTO_ID.
		// GroupContactsAdapter.bindView branches on the same SDK test to pick which column
		// to read.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			_DATA_PROJECTION = new String[] { Data._ID, GROUP_ROW_ID, CONTACT_ID,
					Data.DISPLAY_NAME, Data.LOOKUP_KEY, Data.PHOTO_URI };
		} else {
			_DATA_PROJECTION = new String[] { Data._ID, GROUP_ROW_ID, CONTACT_ID,
					Data.DISPLAY_NAME, Data.LOOKUP_KEY, Data.PHOTO_ID };
		}

		Uri CONTENT_URI = android.provider.ContactsContract.Data.CONTENT_URI;

		String DISPLAY_NAME = android.provider.ContactsContract.Data.DISPLAY_NAME;
		// This string leaves its outer parenthesis open and WHERE_GROUPID_CLAUSE closes it, so the
		// two must be joined in this order. With groupId 7 the base selection is ((display_name
		// NOTNULL) AND (display_name != '' ) AND (data1=7)).
		String DISPLAY_NAME_FILTER = "((" + DISPLAY_NAME + " NOTNULL) AND ("
				+ DISPLAY_NAME + " != '' )";

		// groupId is written into the SQL as a number; without an _id extra it is -1.
		String WHERE_GROUPID_CLAUSE = " AND ("
				+ android.provider.ContactsContract.Data.DATA1 + "=" + groupId
				+ "))";
		String WHERE_PHONES_FILTER = null;
		String DEFAULT_SORT_ORDER = android.provider.ContactsContract.Data.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// The live box text replaces filterText, so a restart from applySearchFilter queries the
		// current text.
		if (searchInput != null) {
			filterText = searchInput.getText().toString();
		}
		// Each single quote is doubled so the text stays inside the SQL literal. For example, O'N
		// becomes AND (display_name like '%O''N%'), a substring match.
		if (filterText != null && !filterText.equals("")) {
			WHERE_PHONES_FILTER = DISPLAY_NAME_FILTER + WHERE_GROUPID_CLAUSE
					+ "AND (" + DISPLAY_NAME + " like '%"
					+ filterText.replace("'", "''") + "%')";
		} else {
			WHERE_PHONES_FILTER = DISPLAY_NAME_FILTER + WHERE_GROUPID_CLAUSE;
		}

		return new android.support.v4.content.CursorLoader(this, CONTENT_URI, _DATA_PROJECTION,
				WHERE_PHONES_FILTER, null, DEFAULT_SORT_ORDER);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves closing the previous cursor to the loader.
		adapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Empty text becomes null. When the filter equals the stored one it returns early; otherwise
	 * it stores the filter and restarts loader 0. The result is true in every case.
	 */
	public final boolean applySearchFilter(String filterText) {
		if (TextUtils.isEmpty(filterText))
			filterText = null;
		if ((this.filterText == null && filterText == null)
				|| (this.filterText != null && this.filterText
						.equals(filterText)))
			return true;
		this.filterText = filterText;
		getSupportLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// For request 100, a result of 500, 501 or 502 is passed up through setResult and this
		// screen finishes; other results keep it open.
		case 100:
			if (resultCode == 502 || resultCode == 501
					|| resultCode == 500) {
				setResult(resultCode);
				finish();
			}
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.group_details);

		groupName = getIntent().getStringExtra("gname");
		countText = getIntent().getStringExtra("count");
		groupId = getIntent().getLongExtra("_id", -1L);

		handler = new Handler();
		// The adapter is created before the list and initLoader, because onLoadFinished and
		// onLoaderReset dereference it.
		adapter = new GroupContactsAdapter(this);

		groupList = (ListView) findViewById(android.R.id.list);
		groupList.setAdapter(adapter);

		groupNameView = (TextView) findViewById(R.id.groupName);
		groupNameView.setText(groupName);
		countView = (TextView) findViewById(R.id.count);
		countView.setText(countText);
		searchInput = (EditText) findViewById(R.id.searchText);
		searchInput.addTextChangedListener(new GroupSearchWatcher(this, (byte) 0));

		// onCreateLoader reads searchInput and groupId, and both are assigned before this call.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
