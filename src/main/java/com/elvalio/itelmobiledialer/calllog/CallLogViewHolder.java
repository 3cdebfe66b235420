/*
 * Holds the views of one call-log row and its date-header flag, so binding skips repeated
 * findViewById lookups.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CallLogViewHolder {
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
