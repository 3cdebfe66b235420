/*
 * Content observer on the system call log that copies the duration of a just-finished outgoing
 * call into a pending CallLogEntry and stores that entry in the dialer database. On each change it
 * reads the newest system entry. It inserts only when that entry is outgoing and the static
 * ITelMobileDialerGUI.outgoingCall flag is set, then clears the flag so repeated notifications do
 * not add duplicates.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import com.elvalio.itelmobiledialer.a.CallLogEntry;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

public final class CallLogObserver extends ContentObserver {
    private Context context;
    private CallLogEntry callRecord;

    public CallLogObserver(Handler handler, Context context, CallLogEntry callRecord) {
        super(handler);
        this.context = context;
        this.callRecord = callRecord;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            // Sorting by date DESC makes the first row the most recent call; an empty log fails
            // moveToFirst and nothing is stored.
            Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
            if (managedCursor != null) {
                if (managedCursor.moveToFirst() && Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex("type"))) == CallLog.Calls.OUTGOING_TYPE) {
                    managedCursor.getString(managedCursor.getColumnIndex("number"));
                    long duration = managedCursor.getLong(managedCursor.getColumnIndex("duration"));
                    if (ITelMobileDialerGUI.outgoingCall) {
                        callRecord.duration = duration;
                        DialerDatabase.getInstance(context).insertCallLog(callRecord);
                        ITelMobileDialerGUI.outgoingCall = false;
                    }
                }
                managedCursor.close();
            }
        } catch (Exception e) {
            Log.e("dev_user", "Error on onChange : " + e.getMessage());
        }
    }
}
