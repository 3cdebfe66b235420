package com.elvalio.itelmobiledialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the phone's contacts provider (authority com.android.contacts), seeded by the
 * test with add(). Answers a contact by id (contacts/ID), a contact's numbers (data/phones with
 * contact_id=?) and a number's contact (phone_lookup/NUMBER), with the columns asked for.
 */
public class FakeContactsProvider extends ContentProvider {
	private static final List<String[]> contacts = new ArrayList<String[]>();

	/** Registers the provider with no contacts. */
	public static void install() {
		contacts.clear();
		Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
	}

	/** Adds a contact: id, display name, then its numbers. */
	public static void add(String... contact) {
		contacts.add(contact);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String kind = uri.getPathSegments().get(0);
		for (String[] contact : contacts)
			for (int n = 2; n < contact.length; n++) {
				boolean match = kind.equals("contacts") ? uri.getLastPathSegment().equals(contact[0]) && n == 2
						: kind.equals("data") ? args[0].equals(contact[0])
						: contact[n].equals(uri.getLastPathSegment());
				if (!match)
					continue;
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals("_id") ? contact[0]
							: projection[c].equals("display_name") ? contact[1]
							: projection[c].equals("data1") ? contact[n]
							: projection[c].equals("data2") ? "2" : null;
				cursor.addRow(row);
			}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
