package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

/**
 * List page backed by CallHistoryLoader, with rows bound through CallHistoryAdapter.
 */
public final class CallHistoryFragment extends android.support.v4.app.v implements
		android.support.v4.app.z {
	Handler handler = null;
	CallHistoryAdapter adapter;

	@Override
	public final android.support.v4.a.d a() {
		return new CallHistoryLoader(d());
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	/**
	 * The delivered data must be a Cursor; anything else fails the cast.
	 */
	@Override
	public final void a(Object data) {
		Cursor cursor = (Cursor) data;
		Log.d("ContactRepository", android.support.v4.a.d.c(cursor));
		adapter.c(cursor);
	}

	@Override
	public final void a_() {
		adapter.c(null);
	}

	@Override
	public final void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		// The handler must exist before the adapter binds rows, since binding posts contact
		// lookups to it. The start task posted to it runs after this method returns.
		this.handler = new Handler();

		adapter = new CallHistoryAdapter(this);
		a(adapter);
		handler.post(new StartCallHistoryLoadTask(this));
		ListView listView = C();
		this.registerForContextMenu(listView);
		listView.setFastScrollEnabled(true);
	}
}
