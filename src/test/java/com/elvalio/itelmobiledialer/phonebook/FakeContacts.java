/*
 * Backs a ContentProvider with an in-memory SQLite database of contacts, data and groups tables,
 * registered under the contacts authority so the program's resolver queries reach it. contact and
 * group add rows, and data adds one data row per number or membership that copies the contact's
 * display_name. query turns each URI shape into a table and WHERE clause, joins it with the
 * caller's selection and sets the cursor's notification URI, so the notifyChange in update lets
 * cursors refreshing on that URI reload. insert, delete and getType do nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in for the phone's contacts provider (authority com.android.contacts): an in-memory
 * database with the contacts, data and groups columns the program reads, answering its queries
 * (contacts, contacts/ID and contacts/filter/x, data and data/phones, groups_summary, phone_lookup/x) and the
 * star's update. Tests seed it with contact(...) and group(...).
 */
public class FakeContacts extends ContentProvider {
	SQLiteDatabase db;

	public static FakeContacts register() {
		// create with the authority calls onCreate and registers the provider for it, so each call
		// gives tests a new, empty database.
		return Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		// A null path makes the database in-memory; it disappears with the provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_uri TEXT,"
				+ " photo_id INTEGER, has_phone_number INTEGER, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 INTEGER, data3 TEXT, display_name TEXT, lookup TEXT, photo_uri TEXT)");
		db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, account_name TEXT, title TEXT, summ_count INTEGER)");
		return true;
	}

	/** Adds a contact with its mobile numbers; returns its id. */
	public long contact(String name, String... numbers) {
		ContentValues c = new ContentValues();
		c.put("display_name", name);
		// A contact given no numbers, such as "Nobody" in the tests, gets 0 here.
		c.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		long id = db.insert("contacts", null, c);
		for (String number : numbers)
			data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
		return id;
	}

	/** Adds a group holding the given contacts; returns its id. */
	public long group(String title, long... members) {
		ContentValues g = new ContentValues();
		g.put("title", title);
		// The stored count is the number of members passed, e.g. group("Friends", ann, bob) stores
		// 2, which the groups page shows as "(2)".
		g.put("summ_count", members.length);
		long id = db.insert("groups", null, g);
		for (long member : members)
			data(member, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id));
		return id;
	}

	private void data(long contactId, String mimetype, String data1) {
		// INSERT from a SELECT copies the contact's display_name, and data2 is always 2, which the
		// details screen shows as "Mobile"; an unknown contactId inserts nothing.
		db.execSQL("INSERT INTO data(contact_id, mimetype, data1, data2, display_name) SELECT _id, ?, ?, 2, display_name"
				+ " FROM contacts WHERE _id=?", new Object[] { mimetype, data1, contactId });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// A modifiable copy, since arguments taken from the path are appended; null selectionArgs
		// starts it empty.
		List<String> args = new ArrayList<String>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
		String table = path.get(0), where = null;
		// The filter and phones shapes are tested before the two-segment case, so
		// "contacts/filter/n" becomes display_name LIKE '%n%' and "data/phones" is not read as a
		// contact id.
		if (path.size() == 3 && path.get(1).equals("filter")) {
			where = "display_name LIKE '%' || ? || '%'";
			args.add(path.get(2));
		} else if (path.size() > 1 && path.get(1).equals("phones")) {
			where = "mimetype='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
		} else if (table.equals("groups_summary")) {
			table = "groups";
		} else if (table.equals("phone_lookup")) {
			// phone_lookup reads from the phone rows, renaming contact_id to _id so the result
			// carries the contact's id.
			table = "(SELECT contact_id AS _id, display_name, photo_uri, data1 FROM data WHERE mimetype='"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')";
			where = "data1=?";
			args.add(path.get(1));
		} else if (path.size() == 2) { // one contact, as the contact picker hands it back
			where = "_id=?";
			args.add(path.get(1));
		} else if (path.size() > 1) {
			return null; // a contact's photo: the seeded contacts have none
		}
		// With both a path clause and a caller's selection, the two are joined with AND.
		if (selection != null)
			where = where == null ? selection : "(" + where + ") AND (" + selection + ")";
		Cursor cursor = db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
		// Cursors are tied to the queried URI so they can be re-queried when update notifies a
		// change.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The table is the URI's last path segment, with the caller's selection and arguments
		// passed unchanged.
		int rows = db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
		// The notification lets cursors returned by query refresh, which is how a changed star
		// reaches the favourites list.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
