/*
 * Lists contact groups with their member counts. onCreateView inflates the list and attaches a
 * GroupsAdapter. onActivityCreated then starts loader 0, whose CursorLoader queries the group
 * summary URI for id, account name, title and summary count, sorted by title in descending order.
 * onLoadFinished swaps the result into the adapter and onLoaderReset swaps in null. Result codes
 * 500, 501 or 502 from a group's details screen are copied to the host activity, which then
 * finishes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public final class GroupsFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	private ViewGroup rootView = null;
	/**
	 * Saved in onCreate so GroupsAdapter.newView can pass it to getLayoutInflater.
	 */
	Bundle savedState = null;

	private GroupsAdapter adapter = null;

	private ListView listView = null;

	public static Fragment newInstance() {
		return new GroupsFragment();
	}

	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String columns[] = { Groups._ID, Groups.ACCOUNT_NAME, Groups.TITLE, Groups.SUMMARY_COUNT };
		return new android.support.v4.content.CursorLoader(getActivity(), Groups.CONTENT_SUMMARY_URI, columns, null, null, Groups.TITLE + " DESC");
	}

	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.showfavorite, null);
		listView = (ListView) rootView.findViewById(R.id.favorite);
		// The adapter exists before onActivityCreated starts the loader, so onLoadFinished always
		// has an adapter to swap into.
		adapter = new GroupsAdapter(this);
		listView.setAdapter(adapter);
		return rootView;
	}

	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// 500 and 501 are the results set by the call and SMS number listeners. Any other code
			// leaves this activity open.
			if (resultCode == 500 || resultCode == 501 || resultCode == 502) {
				getActivity().setResult(resultCode);
				getActivity().finish();
			}
			break;
		}
	}

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
	}

	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	public final void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null drops the adapter's reference before the loader releases the old
		// cursor.
		adapter.swapCursor(null);
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader 0 if one is already running, and delivers results
		// to this fragment.
		getLoaderManager().initLoader(0, null, this);
	}
}
