/*
 * Binds the members of one contact group from a Data cursor to contact_row views. Each row shows
 * the name, a photo read from PHOTO_URI or PHOTO_ID depending on API level, a background color
 * cycled by position, and a letter header when its first letter differs from the previous row's.
 * The adapter starts with no cursor, and ShowGroupDetailsActivity supplies one through swapCursor.
 * Clicking a row's content opens that contact's details through GroupContactClickListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.util.HashMap;
import java.util.Locale;

final class GroupContactsAdapter extends android.support.v4.widget.CursorAdapter {
	final ShowGroupDetailsActivity activity;
	/**
	 * The color index is the row position modulo 4, so rows 0 and 4 both get contact_back1.
	 */
	private int[] rowColors = { R.color.contact_back1,
			R.color.contact_back2, R.color.contact_back3,
			R.color.contact_back4 };
	private HashMap bitmapCache;

	/**
	 * Compares the first letter of the current row's name with the previous row's, ignoring case,
	 * and puts the cursor back on its starting row before returning. Row 0 has no previous row,
	 * keeps previousName empty and always starts a section. For example, after Adam, anna is not
	 * new but Ben is. Names must be non-empty; the loader's selection excludes null and empty
	 * names.
	 */
	private static boolean isNewSection(Cursor cursor) {
		int currentPosition = cursor.getPosition();
		String currentName = cursor.getString(cursor
				.getColumnIndex(Data.DISPLAY_NAME));
		String previousName = "";
		if (cursor.moveToPosition(currentPosition - 1)) {
			previousName = cursor.getString(cursor
					.getColumnIndex(Data.DISPLAY_NAME));
		}

		cursor.moveToPosition(currentPosition);
		if (previousName.equalsIgnoreCase("")
				|| !currentName.toUpperCase(Locale.ENGLISH).substring(0, 1)
						.equalsIgnoreCase(previousName.toUpperCase().substring(0,
								1)))
			return true;
		else
			return false;
	}

	public GroupContactsAdapter(ShowGroupDetailsActivity activity) {
		// The cursor starts as null with autoRequery off, so no rows appear until swapCursor.
		super(activity, null, false);
		this.bitmapCache = new HashMap();
		this.activity = activity;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rowLayout = activity.getLayoutInflater().inflate(
				R.layout.contact_row, null);
		ContactRowHolder listItemRowHolder = new ContactRowHolder();
		listItemRowHolder.nameView = (TextView) rowLayout
				.findViewById(R.id.tvName);
		listItemRowHolder.photoView = (ImageView) rowLayout
				.findViewById(R.id.contact_image);
		listItemRowHolder.headerView = (TextView) rowLayout
				.findViewById(R.id.header);
		listItemRowHolder.contentLayout = (LinearLayout) rowLayout
				.findViewById(R.id.content);
		listItemRowHolder.headLayout = (LinearLayout) rowLayout
				.findViewById(R.id.head);
		// bindView computes this again on every bind, because a recycled view can land on a row in
		// a different section.
		listItemRowHolder.showHeader = isNewSection(cursor);
		rowLayout.setTag(listItemRowHolder);
		return rowLayout;
	}

	@SuppressLint("NewApi")
	@Override
	public final void bindView(View rowLayout, Context context, Cursor cursor) {
		if (cursor != null) {
			ContactRowHolder listItemRowHolder = (ContactRowHolder) rowLayout
					.getTag();
			boolean showSection = listItemRowHolder.showHeader = isNewSection(cursor);
			if (showSection) {
				listItemRowHolder.headLayout.setVisibility(View.VISIBLE);
				listItemRowHolder.headerView
						.setText(cursor.getString(
								cursor.getColumnIndex(Data.DISPLAY_NAME))
								.toUpperCase().charAt(0)
								+ "");
			} else {
				listItemRowHolder.headLayout.setVisibility(View.GONE);
			}

			String name = cursor.getString(cursor
					.getColumnIndex(Data.DISPLAY_NAME));
			// CONTACT_ID is the id that ShowDetailsActivity receives as "_id".
			long contactId = cursor.getLong(cursor
					.getColumnIndex(android.provider.ContactsContract.Data.CONTACT_ID));
			Uri icon = null;
			listItemRowHolder.nameView.setText(name);
			// Which column is read here must match the SDK-dependent column list in
			// ShowGroupDetailsActivity.onCreateLoader.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				String photoUriPath = cursor
						.getString(cursor
								.getColumnIndex(android.provider.ContactsContract.Data.PHOTO_URI));
				// A missing photo leaves icon null, which shows the placeholder image.
				if (photoUriPath != null) {
					icon = Uri.parse(photoUriPath);
				}
			} else {
				String photoID = cursor
						.getString(cursor
								.getColumnIndex(android.provider.ContactsContract.Data.PHOTO_ID));
				// PHOTO_ID is the _ID of the photo's data row, so it is appended to
				// Data.CONTENT_URI to build the image URI.
				if (photoID != null) {
					icon = ContentUris.withAppendedId(
							android.provider.ContactsContract.Data.CONTENT_URI,
							Long.parseLong(photoID));
				}
			}
			Log.d("Photo URI", String.valueOf(icon));
			listItemRowHolder.photoView
					.setBackgroundColor(activity.getResources().getColor(
							rowColors[cursor.getPosition() % rowColors.length]));
			if (icon != null) {
				listItemRowHolder.photoView.setImageURI(icon);
			} else {
				listItemRowHolder.photoView
						.setImageResource(R.drawable.pic_phonebook_no_image);
			}
			// A new listener on each bind ties the click to this row's current name and id, even
			// after the view is recycled.
			listItemRowHolder.contentLayout
					.setOnClickListener(new GroupContactClickListener(this,
							name, contactId));
		}
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
}
