/*
 * Opens ShowDetailsActivity for one favorite contact, passing its name and _id, from the owning
 * adapter's fragment with request 100. The intent uses ShowFavoriteFragment's static appContext,
 * which must already be set when the click happens.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class ShowDetailsClickListener implements View.OnClickListener {
	final FavoriteAdapter owner;
	private final String name;
	private final long contactId;

	ShowDetailsClickListener(FavoriteAdapter owner, String name,
			long contactId) {
		this.owner = owner;
		this.name = name;
		this.contactId = contactId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(
				ShowFavoriteFragment.appContext, ShowDetailsActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("_id", contactId);
		owner.fragment.startActivityForResult(intent, 100);
	}
}
