/*
 * Background loader that queries the call log from the dialer database and returns null if the
 * query throws an SQLException. A non-null cursor is passed to registerCursorObserver with the log
 * URI.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;

public final class CallLogCursorLoader extends AsyncCursorLoader {
    public CallLogCursorLoader(Context context) {
        super(context);
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            cursor = DialerDatabase.getInstance(getContext()).queryCallLog();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            // Forces the query to run here, off the main thread.
            cursor.getCount();
            registerCursorObserver(cursor, DialerDatabase.LOG_URI);
        }

        return cursor;
    }
}
