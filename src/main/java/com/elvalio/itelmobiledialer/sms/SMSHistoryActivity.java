/*
 * Shows the stored SMS log as a sectioned list: a cursor from DialerDatabase is handed to
 * SMSHistoryAdapter, which builds the rows from it, and the cursor stays open for the screen's
 * lifetime until onDestroy closes it.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;

public class SMSHistoryActivity extends Activity {
	public String composeText, replyNumber;
	private Cursor smslog;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_sms:
			// Go to NewSMS page            
            startActivity(new Intent(this, NewSMSActivity.class));
			break;
		case R.id.cancel_sms:
			this.finish();
			break;
		default:
			break;
		}        
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        // The custom title feature must be requested before setContentView and its layout set only
        // after it, or the window throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sms_history_layout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);    
        
        smslog = DialerDatabase.getInstance(this).querySmsLog();
        
        ListView historyView = (ListView) findViewById(R.id.sms_history);
	    // The adapter reads rows straight from smslog on each bind, so the cursor must not be
	    // closed while the list is visible.
	    historyView.setAdapter(new SMSHistoryAdapter(this,smslog,"date"));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's cursor is closed with the screen.
		smslog.close();
	}

}
