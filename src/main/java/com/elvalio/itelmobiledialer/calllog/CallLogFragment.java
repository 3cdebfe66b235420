/*
 * List fragment that shows the call log. onActivityCreated creates the handler, the adapter and
 * the list settings, then posts the loader start. The loader callbacks swap each finished cursor
 * into the adapter, or null on reset.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;

public final class CallLogFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
    CallLogAdapter adapter;
    Handler handler = null;

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new VoipCallLogLoader(getActivity());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Log.d("ContactRepository", loader.dataToString(c));
        adapter.swapCursor(c);

    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the adapter because bindView posts name and photo lookups to this
        // handler.
        handler = new Handler();
        adapter = new CallLogAdapter(this);
        setListAdapter(adapter);
        // Posted rather than called directly, so initLoader runs after this method returns and
        // adapter is already set when onLoadFinished arrives.
        handler.post(new InitLoaderRunnable(this));
        ListView lv = getListView();
        registerForContextMenu(lv);
        lv.setFastScrollEnabled(true);
    }
}
