/*
 * A lazily created singleton that launches the system contact picker. For the uri the picker
 * returns, it builds a list of the contact's display name followed by the numbers ContactLookup
 * finds for its _ID. The caller passes the picker result from onActivityResult into
 * getPhoneNumbers.
 */
package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.elvalio.itelmobiledialer.a.ContactNumber;
import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.LinkedList;
import java.util.List;

/**
 * Picks a contact from the phone's contacts and reads its numbers for the dialer and SMS screens.
 */
public final class ContactManager {
	private static ContactManager instance;

	public static ContactManager getInstance() {
		if (instance == null)
			instance = new ContactManager();
		return instance;
	}

	/**
	 * Opens the contact picker; the picked contact's uri comes back to the activity's
	 * onActivityResult under requestCode.
	 */
	public void addContact(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI),
				requestCode);
	}

	/**
	 * Entry 0 is the contact's display name (a dialog title), the others its numbers. The list is
	 * empty when the contact is not found.
	 */
	public List getPhoneNumbers(Context context, Uri contactUri) {
		LinkedList list = new LinkedList();
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		// A null cursor returns the empty list, the same as a contact that is not found.
		if (cursor == null)
			return list;
		if (cursor.moveToFirst()) {
			// Column 1 is DISPLAY_NAME by the projection; column 0, the _ID, keys the number
			// lookup in the loop below.
			list.add(cursor.getString(1));
			for (ContactNumber number : ContactLookup.getPhoneNumbers(context, cursor.getString(0)))
				list.add(number.number);
		}
		// The cursor is closed only after the loop, because the loop still reads the _ID from it.
		cursor.close();
		return list;
	}
}
