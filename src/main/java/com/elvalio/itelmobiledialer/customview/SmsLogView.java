/*
 * A row view for the SMS log that caches its three text children, so an adapter can fill them
 * without repeated lookups. The fields stay null until inflation has finished.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

/**
 * SMS log row whose child views are found once, after inflation.
 */
public class SmsLogView extends RelativeLayout {
    public TextView numberView;
    public TextView contentView;
    public TextView dateView;

    public SmsLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids must exist in the row's layout; a missing one leaves its field null.
        numberView = (TextView) findViewById(R.id.sms_number);
        contentView = (TextView) findViewById(R.id.sms_content);
        dateView = (TextView) findViewById(R.id.sms_date);
    }
}
