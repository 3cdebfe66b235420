/*
 * Toggles the starred flag of the contact shown in ShowDetailsActivity. It asks
 * ContactLookup.isFavourite for the current state of activity.contactId. It then builds one update
 * that sets STARRED to the opposite value on the Contacts row with that _id, applies it as a batch
 * to the contacts provider, and calls updateFavoriteIcon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

final class FavouriteToggleListener implements View.OnClickListener {
	final ShowDetailsActivity activity;

	FavouriteToggleListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		final boolean favorite = com.elvalio.itelmobiledialer.util.ContactLookup.isFavourite(activity,
				("" + String.valueOf(activity.contactId)));
		// A contact that is not a favourite gets STARRED "1"; a favourite gets "0".
		if (favorite == false) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
					.withSelection("_id=?", new String[] { String.valueOf(activity.contactId) })
					.withValue(ContactsContract.Contacts.STARRED, "1").build());
			Log.d("Favourite", "Adding");
		} else {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
					.withSelection("_id=?", new String[] { String.valueOf(activity.contactId) })
					.withValue(ContactsContract.Contacts.STARRED, "0").build());
			Log.d("Favourite", "Removing");
		}
		// Failures are only printed, so updateFavoriteIcon runs whether or not the update
		// succeeded.
		try {
			activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			Log.d("Status", "Successfull");
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.updateFavoriteIcon();
	}
}
