/*
 * Sets the photo of one call-log row from the contact matching its number, caching each number's
 * lookup result in the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;

final class ContactPhotoLoadTask implements Runnable {
	final CallHistoryAdapter adapter;
	private final String number;
	private final CallLogViewHolder holder;

	ContactPhotoLoadTask(CallHistoryAdapter callHistoryAdapter, String number, CallLogViewHolder holder) {

		this.adapter = callHistoryAdapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		Bitmap photo;
		// Checked with containsKey, so a stored null means the number was already looked up with
		// no photo found, and no repeat lookup happens.
		if (!this.adapter.photoCache.containsKey(this.number)) {

			Context context = this.adapter.fragment.getActivity();

			photo = ContactLookup.getContactPhoto(context, this.number);

			this.adapter.photoCache.put(this.number, photo);
		}
		else {

			photo = ((Bitmap) this.adapter.photoCache.get(this.number));

		}

		// With no photo, this falls back to the same placeholder bindView sets before posting this
		// task.
		if (photo == null) {

			this.holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		else {
			this.holder.photoView.setImageBitmap(photo);
		}
		return;
	}
}
