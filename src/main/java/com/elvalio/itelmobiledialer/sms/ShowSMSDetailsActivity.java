/*
 * Shows one SMS log entry in full: name, number, contact photo, send time, status and text, all
 * read from the intent extras that HistoryItemClickListener puts in, with no database lookup here.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DeviceIdentity;

public class ShowSMSDetailsActivity extends Activity {
	private TextView nameView;
	private ImageView imageView;
	private TextView numberView;
	private TextView timeView;
	private TextView statusView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sms_show_details_layout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);    
        
        nameView = (TextView) findViewById(R.id.contact_name);
        imageView = (ImageView) findViewById(R.id.contact_image);
        numberView = (TextView) findViewById(R.id.contact_number);
        timeView = (TextView) findViewById(R.id.sms_sent_time);
        statusView = (TextView) findViewById(R.id.sms_sent_status);
        textView = (TextView) findViewById(R.id.sms_text);
        
        
        long smslog_id = getIntent().getLongExtra("_id", -1);
        
        Bundle details = getIntent().getExtras();
        // Without extras the views keep their layout contents.
        if (details != null) {
        
        	// The name may be null when the number matched no contact, which leaves the name view
        	// blank.
        	String contactName = details.getString("name");        
            	String phoneNumber = details.getString("number");
            	String message = details.getString("message");
            	long type = details.getLong("type");
            	long date = details.getLong("date");
        
	        nameView.setText(contactName);
	    
	        // Unlike the list row, no placeholder image is set when the number has no contact
	        // photo.
	        Uri uri = ContactLookup.getContactPhotoUri(this, phoneNumber);
	        imageView.setImageURI(uri);
	        numberView.setText(phoneNumber);
	        
	        // The full timestamp is formatted through DeviceIdentity rather than the time-only
	        // format the list uses.
	        timeView.setText(DeviceIdentity.formatTime(date));
	        
	        textView.setText(message);
            
            
            // Same type codes as the list icons: 0 successful, 1 failed, and anything else leaves
            // the status empty.
            if(type==0)
                statusView.setText("successful");
            else if(type==1)
                statusView.setText("failed");
        }       
    }
}
