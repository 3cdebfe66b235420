package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

public final class CallLogFragment extends android.support.v4.app.v implements android.support.v4.app.z {
    CallLogAdapter adapter;
    Handler handler = null;

    @Override
    public final android.support.v4.a.d a() {
        return new VoipCallLogLoader(d());
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public final void a(Object loader) {
        // The load result must be a Cursor, or the cast throws ClassCastException.
        Cursor c = (Cursor) loader;
        Log.d("ContactRepository", android.support.v4.a.d.c(c));
        adapter.c(c);

    }

    @Override
    public final void a_() {
        adapter.c(null);
    }

    @Override
    public final void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // The handler must exist before the adapter binds rows, because binding posts name and
        // photo lookups to fragment.handler.
        handler = new Handler();
        adapter = new CallLogAdapter(this);
        a(adapter);
        // Posting defers the loader start until after this method has returned.
        handler.post(new InitLoaderRunnable(this));
        ListView lv = C();
        registerForContextMenu(lv);
        lv.setFastScrollEnabled(true);
    }
}
