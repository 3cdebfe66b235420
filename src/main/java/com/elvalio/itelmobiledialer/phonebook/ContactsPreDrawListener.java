package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;

/**
 * Before a draw, rebuilds the side index from its own contacts query when reloadNeeded is set.
 */
final class ContactsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ContactsListFragment fragment;

	ContactsPreDrawListener(ContactsListFragment contactsListFragment) {
		fragment = contactsListFragment;
	}

	@Override
	public final boolean onPreDraw() {
		if (fragment.reloadNeeded) {
			// The flag is cleared first, so each request triggers only one rebuild.
			fragment.reloadNeeded = false;
			Cursor cursor = null;
			// Empty search text uses the plain contacts URI and anything else uses the filter URI,
			// the same split as ContactsListFragment.onCreateLoader.
			if (fragment.searchInput.getText().toString().equals("")) {
				ContentResolver cr = ContactsListFragment.appContext
						.getContentResolver();
				String[] projection = {
						android.provider.ContactsContract.CommonDataKinds.Phone._ID,
						android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
				// The has_phone_number filter and sort order match ContactsListFragment.onCreateLoader, so
				// the index letters line up with the listed rows.
				cursor = cr
						.query(ContactsContract.Contacts.CONTENT_URI,
								projection,
								"has_phone_number = '1'",
								null,
								android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
										+ " COLLATE LOCALIZED ASC");
			} else {
				ContentResolver cr = ContactsListFragment.appContext
						.getContentResolver();
				String searchInputTxt = fragment.searchInput.getText().toString();
				Uri contentUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchInputTxt));
				// We populate New cursor only if it was needed or needs to be
				// reloaded for some reason.//
				String[] projection = {
						android.provider.ContactsContract.CommonDataKinds.Phone._ID,
						android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
				cursor = cr
						.query(contentUri,
								projection,
								"has_phone_number = '1'",
								null,
								android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
										+ " COLLATE LOCALIZED ASC");
			}
			fragment.sideIndex.loadSideIndex(CustomLinearLayout.buildSideIndex(
					cursor,
					android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			cursor.close();
			fragment.sectionHint.setVisibility(View.INVISIBLE);
			// The index background is reset to its normal drawable after each rebuild.
			fragment.sideIndex
					.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
		}
		// Returning true lets the pending draw go ahead.
		return true;
	}
}
