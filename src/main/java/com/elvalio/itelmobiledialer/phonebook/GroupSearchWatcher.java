/*
 * Forwards each text change in the group search box to ShowGroupDetailsActivity.applySearchFilter,
 * passing the box's full current text. The before and after callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

final class GroupSearchWatcher implements TextWatcher {
	final ShowGroupDetailsActivity activity;
	private GroupSearchWatcher(ShowGroupDetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; this constructor only calls the private one.
	 */
	GroupSearchWatcher(ShowGroupDetailsActivity activity, byte b) {
		this(activity);
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		activity.applySearchFilter(activity.searchInput.getText()
				.toString());
	}
}
