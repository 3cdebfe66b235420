/*
 * Opens the SMS details screen for one history row: the adapter builds one listener per bound row
 * holding that message's values, and a click copies them, plus the row id from the view's tag,
 * into the intent extras.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class HistoryItemClickListener implements View.OnClickListener {
    private final String name;
    private final String number;
    private final String message;
    private final long type;
    private final long date;
    
    final SMSHistoryAdapter adapter;

    HistoryItemClickListener(final SMSHistoryAdapter adapter, String name, String number, String message, long type, long date) {
        this.adapter = adapter;
        this.name = name;
        this.number = number;
        this.message = message;
        this.type = type;
        this.date = date;
    }

    @Override
    public final void onClick(View view) {
        // The row id comes from the ViewHolder tag that SMSHistoryAdapter fills on each bind, not
        // from a constructor argument.
        Long rowId = ((ViewHolder) view.getTag()).rowId;

        Intent details = new Intent(adapter.activity, ShowSMSDetailsActivity.class);
        details.putExtra("name", name);
        details.putExtra("number", number);
        details.putExtra("message", message);
        details.putExtra("type", type);
        details.putExtra("date", date);
        details.putExtra("_id", rowId);
        
        Log.i("SMSHistory", name+number+message+type+date);
        adapter.activity.startActivity(details);
    }
}
