/*
 * Holds one call-log row's child views and whether its date header is shown, so the views are
 * looked up once per row and reused.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CallLogRowHolder {
    TextView durationView;
    ImageView typeIcon;
    LinearLayout contentLayout;
    TextView nameView;
    TextView numberView;
    TextView timeView;
    TextView headerView;
    boolean showHeader;
    ImageView photoView;
}
