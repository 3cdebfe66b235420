/*
 * Runs the contacts query for starred entries off the main thread and returns only the id and
 * display name, in the provider's default order. A failed query yields a null cursor. A non-null
 * cursor is passed to registerCursorObserver with the contacts URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;

final class StarredContactsLoader extends com.elvalio.itelmobiledialer.customview.AsyncCursorLoader
{
	final ShowFavoriteFragment owner;

	StarredContactsLoader(final ShowFavoriteFragment fragment, final Context context)
	{
		super(context);
		owner = fragment;
	}

	@Override
	public final Cursor loadInBackground()
	{
		Cursor cursor = null;

		try
		{
			Context context = getContext();
			String[] projection =
			{ "_id", "display_name" };
			// Matches rows whose starred column equals 1, with the value bound as an argument.
			String selection = "starred=?";
			String[] selectionArgs =
			{ "1" };
			String sortOrder = null;

			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = ContactsContract.Contacts.CONTENT_URI;

			cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		catch (SQLException e)
		{
			// The error is printed and null is returned, which leaves the adapter empty.
			e.printStackTrace();
		}
		if (cursor != null)
		{
			// Touches the cursor so its rows are loaded in the background
			cursor.getCount();
			
			registerCursorObserver(cursor, ContactsContract.Contacts.CONTENT_URI);
		}

		return cursor;
	}
}
