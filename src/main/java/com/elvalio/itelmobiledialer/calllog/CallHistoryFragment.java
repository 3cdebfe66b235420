/*
 * Shows the call history list: once the activity exists it creates a handler and a
 * CallHistoryAdapter, then posts a task that starts loader 0. The loader callbacks create a
 * CallHistoryLoader and swap its cursor into the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;

public final class CallHistoryFragment extends android.support.v4.app.ListFragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Stays null until onActivityCreated; the adapter's bindView posts its lookups to it.
	 */
	Handler handler = null;
	CallHistoryAdapter adapter;

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CallHistoryLoader(getActivity());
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
		// Drops the old cursor so the adapter stops reading it.
		adapter.swapCursor(null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.handler = new Handler();

		adapter = new CallHistoryAdapter(this);
		setListAdapter(adapter);
		handler.post(new StartCallHistoryLoadTask(this));
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		listView.setFastScrollEnabled(true);
	}
}
