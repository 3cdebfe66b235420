/*
 * Handles a tap on a contact row by starting ShowDetailsActivity with the contact's name and _id.
 * It is launched from the adapter's fragment with request code 100, so the result comes back to
 * that fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class ContactClickListener implements View.OnClickListener {
	final ContactsAdapter adapter;

	private final String name;

	private final long contactId;

	ContactClickListener(ContactsAdapter adapter, String name, long contactId) {
		this.adapter = adapter;
		this.name = name;
		this.contactId = contactId;
	}

	public final void onClick(View v) {
		final Intent intent = new Intent(ContactsListFragment.appContext, ShowDetailsActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("_id", contactId);
		adapter.fragment.startActivityForResult(intent, 100);
	}
}
