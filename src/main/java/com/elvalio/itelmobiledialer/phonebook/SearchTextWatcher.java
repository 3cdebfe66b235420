package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-filters the contacts on every edit by passing the search box's whole current text, not just
 * the changed span.
 */
final class SearchTextWatcher implements TextWatcher {
	final ContactsListFragment fragment;

	SearchTextWatcher(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.filterContacts(fragment.searchInput.getText().toString());
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void afterTextChanged(Editable s) {
	}
}
