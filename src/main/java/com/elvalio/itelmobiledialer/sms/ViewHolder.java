/*
 * Caches one list row's child views plus its cursor row id and view type, for reuse when the row
 * is recycled.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView contactImage;
    TextView nameView;
    ImageView statusIcon;
    TextView numberView;
    TextView timeView;
    TextView messageView;
    long rowId;
    int viewType;
}
