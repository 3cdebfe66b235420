/*
 * Sends an ACTION_INSERT intent on the contacts URI through the fragment, so the system's
 * new-contact editor opens over the list and no result comes back to this code.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system editor for a new contact; the list's loader picks the new contact up when the
 * contacts change.
 */
final class AddContactClickListener implements View.OnClickListener {
	final ContactsListFragment fragment;

	AddContactClickListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
	}
}
