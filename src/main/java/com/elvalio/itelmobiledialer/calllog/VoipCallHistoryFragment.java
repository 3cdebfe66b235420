package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

/**
 * List page backed by CallLogCursorLoader, with rows bound through VoipCallLogAdapter.
 */
public final class VoipCallHistoryFragment extends android.support.v4.app.v implements
		android.support.v4.app.z {
	Handler handler = null;

	VoipCallLogAdapter adapter;

	@Override
	public final android.support.v4.a.d a() {
		return new CallLogCursorLoader(d());
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	/**
	 * data must be a Cursor; other types fail the cast.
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
		// Created before the adapter, because binding posts name and photo lookups to this
		// handler. The start task is posted to it too and runs after this method returns.
		this.handler = new Handler();

		adapter = new VoipCallLogAdapter(this);
		a(adapter);
		handler.post(new StartVoipCallHistoryLoadTask(this));
		ListView listView = C();
		this.registerForContextMenu(listView);
		listView.setFastScrollEnabled(true);

	}
}
