/*
 * Binds rows from a Contacts cursor into a list with first-letter section headers, a photo or
 * placeholder image, and an image background that cycles through four colours. newView inflates a
 * row and stores a ContactViewHolder in its tag. bindView reads that holder back and recomputes
 * the header decision through needsHeader, which briefly moves the cursor to the previous row. It
 * then attaches a click listener that opens the contact's details and a touch listener that
 * records coordinates in ContactsListFragment's static fields.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.util.Locale;

final class ContactsAdapter extends android.support.v4.widget.CursorAdapter {
	final ContactsListFragment fragment;

	/**
	 * Indexed by row position modulo 4, so row 5 uses index 1 and neighbouring rows get different
	 * colours.
	 */
	private int[] backgroundColors = { R.color.contact_back1, R.color.contact_back2, R.color.contact_back3,
			R.color.contact_back4 };

	public ContactsAdapter(ContactsListFragment fragment) {
		// Starts with no cursor and with autoRequery off, so no rows appear until a cursor is
		// supplied.
		super(ContactsListFragment.appContext, null, false);
		this.fragment = fragment;
	}

	@SuppressWarnings("unused")
	@Override
	public final View newView(Context context, final Cursor cursor, ViewGroup parent) {
		final Bundle savedInstanceState = fragment.savedState;
		// Inflated without a parent, so the inflater ignores the row root's layout parameters.
		View view = fragment.getLayoutInflater(savedInstanceState).inflate(R.layout.contact_row, null);

		final ContactViewHolder viewHolder = new ContactViewHolder();

		viewHolder.name = (TextView) view.findViewById(R.id.tvName);
		viewHolder.image = (ImageView) view.findViewById(R.id.contact_image);
		viewHolder.header = (TextView) view.findViewById(R.id.header);

		viewHolder.content = (LinearLayout) view.findViewById(R.id.content);
		viewHolder.headLayout = (LinearLayout) view.findViewById(R.id.head);

		// bindView overwrites this value, because a recycled row can end up at a different
		// position.
		viewHolder.showHeader = needsHeader(cursor);

		// bindView casts the tag back to ContactViewHolder, so every row this adapter creates must
		// carry one.
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public final void bindView(final View view, Context context, final Cursor cursor) {
		if (cursor != null) {
			final ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
			// Recomputed on every bind, because the previous row's name decides the header and it
			// changes when a view is reused.
			viewHolder.showHeader = needsHeader(cursor);
			String photoUriString;
			Uri photoUri = null;
			final String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

			final long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
			if (viewHolder.showHeader) {
				viewHolder.headLayout.setVisibility(View.VISIBLE);
				// The header shows the upper-cased first character, so "anna" shows "A". A name
				// starting with a digit or symbol, such as "+44 office", shows "#".
				if (Character.isLetter(name.charAt(0))) {
					viewHolder.header.setText(Character.valueOf(name.toUpperCase().charAt(0)).toString());
				} else {
					viewHolder.header.setText("#");
				}
			} else {
				viewHolder.headLayout.setVisibility(View.GONE);
			}
			viewHolder.name.setText(name);

			// Above API 10 the PHOTO_URI column is parsed directly. On older releases the PHOTO_ID
			// value is appended to Data.CONTENT_URI to build the URI.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				photoUriString = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
				if (photoUriString != null) {
					photoUri = Uri.parse(photoUriString);
				}
			} else {
				photoUriString = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));
				// A null column leaves photoUri null, which selects the placeholder drawable
				// below.
				if (photoUriString != null) {
					photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
							Long.parseLong(photoUriString));
				}
			}
			Log.d("Photo URI", String.valueOf(photoUri));

			// The position is read after needsHeader has restored the cursor, so it is the current
			// row.
			final int position = cursor.getPosition();
			viewHolder.image.setBackgroundColor(fragment.getResources().getColor(backgroundColors[position % 4]));

			if (photoUri != null) {
				viewHolder.image.setImageURI(photoUri);
			} else {
				viewHolder.image.setImageResource(R.drawable.pic_phonebook_no_image);
			}

			// New listeners are attached on every bind, so a recycled row carries the name and id
			// of the contact it now shows.
			viewHolder.content.setOnClickListener(new ContactClickListener(this, name, id));
			view.setOnTouchListener(new ContactTouchListener(this));
		}
	}

	// True when the row starts a new first-letter section
	private static boolean needsHeader(Cursor cursor) {
		// moveToPosition(-1) returns false for row 0, so previousText stays empty there.
		final int position = cursor.getPosition();
		final String currentText = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		String previousText = "";
		if (cursor.moveToPosition(position - 1)) {
			previousText = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		}

		// whatever the situation, move back to the position we need
		cursor.moveToPosition(position);

		// An empty previous name forces a header, which covers row 0. Otherwise a header appears
		// only when the current name starts with a letter that differs, ignoring case, from the
		// previous name's first character. So "Bob" after "Anna" gives a header, "bill" after
		// "Bob" does not, and "#1 Pizza" gets one only as the first row.
		boolean showHeader = previousText.equalsIgnoreCase("");
		showHeader = showHeader
				|| (Character.isLetter(currentText.toUpperCase(Locale.ENGLISH).charAt(0)) && !currentText
						.toUpperCase(Locale.ENGLISH).substring(0, 1)
						.equalsIgnoreCase(previousText.toUpperCase().substring(0, 1)));
		return showHeader;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row. That method is not overridden
		// here.
		return false;
	}
}
