/*
 * Opens ShowDetailsActivity for one group member, passing its name and id as name and _id. It
 * starts the activity for result with request 100, so ShowGroupDetailsActivity.onActivityResult
 * can close the group screen when the details screen returns 500, 501 or 502.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class GroupContactClickListener implements View.OnClickListener {
	final GroupContactsAdapter adapter;
	private final String name;
	private final long contactId;

	GroupContactClickListener(GroupContactsAdapter contactsAdapter, String name,
			long contactId) {
		this.adapter = contactsAdapter;
		this.name = name;
		this.contactId = contactId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(adapter.activity, ShowDetailsActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("_id", contactId);
		adapter.activity.startActivityForResult(intent, 100);
	}
}
