/*
 * Holds the name, photo and letter-header views of one contact list row; ContactPhotoLoader fills
 * its photoView.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ContactListItemHolder {
	TextView nameView;
	ImageView photoView;
	TextView headerView;
	LinearLayout headLayout;
}
