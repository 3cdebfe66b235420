/*
 * Every method queries the contacts provider through the context's ContentResolver. The
 * number-based methods share lookupNumber, which goes through PhoneLookup, so the provider's own
 * number matching decides which contact owns a number. A null cursor or no matching row gives
 * null, false or an empty list rather than an exception.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.elvalio.itelmobiledialer.a.ContactNumber;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads names, photos, numbers and the starred flag of the phone's contacts.
 */
public final class ContactLookup
{
	/**
	 * First value of column for the contact that holds number, or null when the number is empty
	 * or belongs to no contact.
	 */
	private static String lookupNumber(Context context, String number, String column)
	{
		if (number == null || number.length() == 0)
			return null;
		// The number is appended as an encoded path segment, so a "#" or "/" in it cannot break
		// the URI.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		if (cursor == null)
			return null;
		try
		{
			// Only the first matching contact is used when several contacts hold the number.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			// The finally closes the cursor on the normal return and on an exception alike.
			cursor.close();
		}
	}

	/**
	 * Display name of the contact that holds number, or null.
	 */
	public static String getContactName(Context context, String number)
	{
		return lookupNumber(context, number, PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * Photo uri of the contact that holds number, or null when there is none.
	 */
	public static Uri getContactPhotoUri(Context context, String number)
	{
		String photoUri = lookupNumber(context, number, PhoneLookup.PHOTO_URI);
		return photoUri == null ? null : Uri.parse(photoUri);
	}

	/**
	 * Photo of the contact that holds number, or null.
	 */
	public static Bitmap getContactPhoto(Context context, String number)
	{
		String contactId = lookupNumber(context, number, PhoneLookup._ID);
		// _ID comes back as text and is parsed to a long for the id-based overload.
		return contactId == null ? null : getContactPhoto(context, Long.parseLong(contactId));
	}

	/**
	 * Photo of the contact, or null when the contact has none or does not exist.
	 */
	public static Bitmap getContactPhoto(Context context, long contactId)
	{
		InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
		// decodeStream returns null when the bytes are not a decodable image.
		return input == null ? null : BitmapFactory.decodeStream(input);
	}

	/**
	 * True when the contact is starred; false for an unknown id.
	 */
	public static boolean isFavourite(Context context, String contactId)
	{
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.STARRED }, Contacts._ID + "=?", new String[] { contactId }, null);
		if (cursor == null)
			return false;
		try
		{
			// STARRED holds 1 for a starred contact and 0 otherwise.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * The contact's numbers with their type labels; empty when it has none.
	 */
	public static ArrayList<ContactNumber> getPhoneNumbers(Context context, String contactId)
	{
		ArrayList<ContactNumber> numbers = new ArrayList<ContactNumber>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (cursor == null)
			return numbers;
		// moveToNext starts from before the first row, so every row is visited, and none for a
		// contact with no numbers.
		while (cursor.moveToNext())
		{
			int type = cursor.getInt(1);
			// getTypeLabel gives the localized name of a standard type such as Mobile, or the
			// LABEL column's text for a custom type.
			numbers.add(new ContactNumber(cursor.getString(0),
					Phone.getTypeLabel(context.getResources(), type, cursor.getString(2)).toString(), type));
		}
		cursor.close();
		return numbers;
	}

	/**
	 * Text of the string resource named name, or name itself when there is no such resource.
	 */
	public static String getLocalizedString(Context context, String name)
	{
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 for a missing resource. For example, "call_failed" with no such
		// string returns "call_failed" itself.
		return id == 0 ? name : context.getString(id);
	}
}
