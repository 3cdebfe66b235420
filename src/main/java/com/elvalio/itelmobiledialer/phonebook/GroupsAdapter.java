/*
 * Binds rows from a group summary cursor: each row shows the group title with its summary count in
 * brackets, and a tap opens the group's details. newView inflates the row and stores a
 * GroupViewHolder in its tag. bindView reads the title, count and _id columns and attaches a new
 * click listener each time.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class GroupsAdapter extends android.support.v4.widget.CursorAdapter {
	final GroupsFragment fragment;

	public GroupsAdapter(GroupsFragment fragment) {
		// Starts with no cursor and with autoRequery on; GroupsFragment swaps in its loader's
		// cursor later.
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
	}

	@SuppressWarnings("unused")
	@Override
	public final View newView(Context context, final Cursor cursor, ViewGroup parent) {
		final Bundle savedInstanceState = fragment.savedState;
		final LayoutInflater inflater = fragment.getLayoutInflater(savedInstanceState);
		View view = inflater.inflate(R.layout.groups_row, null);
		GroupViewHolder viewHolder = new GroupViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.groupName);
		viewHolder.count = (TextView) view.findViewById(R.id.count);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public final void bindView(final View view, Context context, final Cursor cursor) {
		final GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();

		final String name = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
		final long count = cursor.getLong(cursor.getColumnIndex(Groups.SUMMARY_COUNT));
		final long id = cursor.getLong(cursor.getColumnIndex(Groups._ID));

		// String.valueOf turns a null title into the text "null".
		viewHolder.name.setText(new StringBuilder(String.valueOf(name)).toString());
		// A count of 12 is shown as "(12)", and GroupClickListener passes on that exact text.
		viewHolder.count.setText("(" + count + ")");

		// A new listener is attached on each bind, so a recycled row opens the group it now shows.
		view.setOnClickListener(new GroupClickListener(this, viewHolder, id));
	}
}
