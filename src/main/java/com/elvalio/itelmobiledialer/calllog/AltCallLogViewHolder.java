/*
 * Holds the views of one call-log row and whether that row shows its date header, filled once per
 * inflated row.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AltCallLogViewHolder {
	LinearLayout contentLayout;
	TextView durationView;
	boolean showHeader;
	TextView headerView;
	TextView nameView;
	TextView numberView;
	ImageView photoView;
	ImageView typeIcon;
	TextView timeView;
}
