/*
 * Sets one row's photo from the owning FavoriteAdapter's shared photoCache, keyed by contact id.
 * On a miss it loads the photo through ContactLookup and stores the result even when it is null,
 * so a contact with no photo is not queried again. A null bitmap, cached or fresh, shows the
 * no-image drawable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.graphics.Bitmap;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;

final class ContactPhotoLoader implements Runnable {
	final FavoriteAdapter owner;
	private final long contactId;
	private final ContactListItemHolder holder;

	ContactPhotoLoader(FavoriteAdapter owner, long contactId,
			ContactListItemHolder holder) {
		this.owner = owner;
		this.contactId = contactId;
		this.holder = holder;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		if (!owner.photoCache.containsKey(contactId)) {
			bitmap = ContactLookup.getContactPhoto(owner.fragment.getActivity(),
					contactId);
			owner.photoCache.put(contactId, bitmap);
		} else {
			bitmap = (Bitmap) owner.photoCache.get(contactId);
		}

		if (bitmap == null) {
			holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.photoView.setImageBitmap(bitmap);
		}
	}
}
