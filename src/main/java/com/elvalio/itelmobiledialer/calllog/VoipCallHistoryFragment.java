/*
 * Shows a call-log list: in onActivityCreated it builds a handler and a VoipCallLogAdapter, then
 * posts the start of loader 0. onCreateLoader supplies a CallLogCursorLoader, and each cursor it
 * delivers is swapped into the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;

public final class VoipCallHistoryFragment extends android.support.v4.app.ListFragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Null until onActivityCreated; VoipCallLogAdapter posts its name and photo lookups to it.
	 */
	Handler handler = null;

	VoipCallLogAdapter adapter;

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CallLogCursorLoader(getActivity());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d("ContactRepository", loader.dataToString(cursor));
		adapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.handler = new Handler();

		adapter = new VoipCallLogAdapter(this);
		setListAdapter(adapter);
		// Posted rather than called directly, so the loader starts after this callback returns.
		handler.post(new StartVoipCallHistoryLoadTask(this));
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		listView.setFastScrollEnabled(true);

	}
}
