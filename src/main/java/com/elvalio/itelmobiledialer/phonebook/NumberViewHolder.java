package com.elvalio.itelmobiledialer.phonebook;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches a number row's views along with the number and type id last bound to it.
 */
final class NumberViewHolder {
	String number;
	TextView numberView;
	TextView typeView;
	int typeId;
	LinearLayout callButton;
	LinearLayout smsButton;
}
