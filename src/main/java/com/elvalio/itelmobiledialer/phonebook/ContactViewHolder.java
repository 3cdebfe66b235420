/*
 * Caches a contact row's child views and whether that row shows a first-letter header.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ContactViewHolder {
	TextView name, header;
	ImageView image;

	LinearLayout content, headLayout;

	boolean showHeader;
}
