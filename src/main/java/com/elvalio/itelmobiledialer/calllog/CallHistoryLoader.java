/*
 * Queries the call-log rows selected by queryCallLogType3 off the main thread and hands the cursor
 * to the loader framework.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.a.DialerDatabase;

public final class CallHistoryLoader extends AsyncCursorLoader {
	public CallHistoryLoader(Context context) {
		super(context);
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = null;

		try {
			cursor = DialerDatabase.getInstance(getContext()).queryCallLogType3();

		} catch (SQLException exception) {
			// On SQLException the cursor stays null and null is returned.
			exception.printStackTrace();
		}

		if (cursor != null) {
			// Counting forces the query to run now, on the loader's background thread.
			cursor.getCount();
			registerCursorObserver(cursor, DialerDatabase.LOG_URI);
		}

		return cursor;
	}
}
