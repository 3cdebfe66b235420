/*
 * Cursor adapter for SMS log rows: newView inflates the sms_log layout, and bindView fills its
 * number, content and date text views from the current cursor row.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.customview.SmsLogView;

final class SmsLogCursorAdapter extends CursorAdapter {
    private int numberColumn;
    private int contentColumn;
    private int dateColumn;

    /**
     * Column positions are looked up once from the initial cursor and reused for every row, so any
     * later cursor must have the same columns; a missing column gives -1.
     */
    public SmsLogCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.numberColumn = cursor.getColumnIndex("number");
        this.contentColumn = cursor.getColumnIndex("content");
        this.dateColumn = cursor.getColumnIndex("date");
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The cast assumes the root of the sms_log layout is an SmsLogView; any other root type
        // throws ClassCastException.
        SmsLogView logView = (SmsLogView) view;
        logView.numberView.setText(cursor.getString(this.numberColumn));
        logView.contentView.setText(cursor.getString(this.contentColumn));
        logView.dateView.setText(cursor.getString(this.dateColumn));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned row to parent itself.
        return LayoutInflater.from(context).inflate(R.layout.sms_log, parent, false);
    }
}
