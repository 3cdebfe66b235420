/*
 * Caches the views of one contact_row layout, plus showHeader, which GroupContactsAdapter sets
 * when the row starts a new first-letter section.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ContactRowHolder {
	boolean showHeader;
	TextView nameView;
	ImageView photoView;
	TextView headerView;
	LinearLayout headLayout;
	LinearLayout contentLayout;
}
