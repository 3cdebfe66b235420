/*
 * Relative layout for one call-log entry that, once inflated from XML, finds its icon, number,
 * duration, date and time children and exposes them as public fields. The fields are null until
 * onFinishInflate has run, and any child whose id is missing from the layout stays null.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class CallLogView extends RelativeLayout {
    public ImageView icon;
    public TextView numberView;
    public TextView durationView;
    public TextView timeView;
    public TextView dateView;

    public CallLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.icon);
        numberView = (TextView) findViewById(R.id.textNumber);
        durationView = (TextView) findViewById(R.id.textDuration);
        dateView = (TextView) findViewById(R.id.textDate);
        timeView = (TextView) findViewById(R.id.textTime);

    }
}
