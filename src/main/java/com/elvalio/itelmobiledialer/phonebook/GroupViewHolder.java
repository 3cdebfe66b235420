package com.elvalio.itelmobiledialer.phonebook;

import android.widget.TextView;

/**
 * Caches a group row's title and count views.
 */
final class GroupViewHolder {
	TextView name;
	TextView count;
}
