/*
 * Shows starred contacts as rows in the favourites list, using the cursor that the owning
 * fragment's loader supplies. newView inflates each row once and caches its child views in a
 * holder. bindView then reuses the row for each cursor position: it sets the header, the name, a
 * placeholder colour and the click handling, and queues the photo load on the fragment's handler.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.util.HashMap;

/**
 * Binds the starred-contacts cursor. Each row view carries a ContactListItemHolder in its tag, and
 * bindView depends on it.
 */
final class FavoriteAdapter extends android.support.v4.widget.CursorAdapter
{
	final ShowFavoriteFragment fragment;

	HashMap photoCache = null;

	private int[] backgroundColors =
	{ R.color.contact_back1, R.color.contact_back2, R.color.contact_back3, R.color.contact_back4 };

	/**
	 * Starts with no cursor, so rows appear only after the fragment swaps in the loader's result.
	 * The third argument is the auto-requery flag.
	 */
	public FavoriteAdapter(final ShowFavoriteFragment fragment)
	{
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
		photoCache = new HashMap();
	}

	@Override
	public final View newView(Context context, final Cursor cursor, ViewGroup parent)
	{
		final Bundle savedInstanceState = fragment.savedState;
		// Inflated with no parent, so the row takes no layout params from the list.
		final View contentView = fragment.getLayoutInflater(savedInstanceState).inflate(R.layout.contact_row, null);
		final ContactListItemHolder holder = new ContactListItemHolder();
		holder.nameView = (TextView) contentView.findViewById(R.id.tvName);
		holder.photoView = (ImageView) contentView.findViewById(R.id.contact_image);
		holder.headLayout = (LinearLayout) contentView.findViewById(R.id.head);
		holder.headerView = (TextView) contentView.findViewById(R.id.header);
		contentView.setTag(holder);
		return contentView;
	}

	@Override
	public final void bindView(final View view, Context context, final Cursor cursor)
	{
		final ContactListItemHolder holder = (ContactListItemHolder) view.getTag();
		// Rows are recycled, so the header must be hidden again for every other position, not only
		// shown for the first.
		if(cursor.getPosition() ==0)
		{
			holder.headLayout.setVisibility(View.VISIBLE);
			holder.headerView.setText("Favourites");
		}
		else
		{
			holder.headLayout.setVisibility(View.GONE);
		}

		// Both columns come from the starred-contacts projection; getColumnIndex returns -1 if the
		// cursor lacks a column.
		final String name = cursor.getString(cursor.getColumnIndex("display_name"));
		final long contactID = cursor.getLong(cursor.getColumnIndex("_id"));

		holder.nameView.setText(name);

		// Cycles through the four colours by position: position 5 gives 5 % 4 = 1, the second
		// colour. The posted photo loader runs later on the handler.
		holder.photoView.setBackgroundColor(fragment.getResources().getColor(backgroundColors[cursor.getPosition() % 4]));
		fragment.uiHandler.post(new ContactPhotoLoader(this, contactID, holder));

		// Replaced on every bind so that a recycled row opens the contact it now shows.
		view.setOnClickListener(new ShowDetailsClickListener(this, name, contactID));
	}
}
