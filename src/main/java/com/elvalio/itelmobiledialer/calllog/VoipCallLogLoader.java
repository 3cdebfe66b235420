/*
 * Loads the call-log rows from queryCallLogExceptType3 on the loader's background thread and
 * returns the cursor.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.a.DialerDatabase;

public final class VoipCallLogLoader extends AsyncCursorLoader {
	public VoipCallLogLoader(Context context) {
		super(context);
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			cursor = DialerDatabase.getInstance(getContext()).queryCallLogExceptType3();

		} catch (SQLException exception) {
			exception.printStackTrace();
		}

		if (cursor != null) {
			// getCount makes the query execute here, off the main thread.
			cursor.getCount();
			this.registerCursorObserver(cursor, DialerDatabase.LOG_URI);
		}
		return cursor;
	}
}
