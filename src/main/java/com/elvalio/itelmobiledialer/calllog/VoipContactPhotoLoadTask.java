/*
 * Shows the contact photo for one call-log row, asking ContactLookup once per number and caching
 * the answer in the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;

final class VoipContactPhotoLoadTask implements Runnable {
	final VoipCallLogAdapter adapter;
	private final String number;
	private final CallLogRowHolder holder;

	VoipContactPhotoLoadTask(VoipCallLogAdapter adapter, String number, CallLogRowHolder holder) {

		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		Bitmap photo;
		// Uses containsKey rather than get, so a stored null counts as looked up and skips the
		// query.
		if (!this.adapter.photoCache.containsKey(this.number)) {

			Context context = this.adapter.fragment.getActivity();

			photo = ContactLookup.getContactPhoto(context, this.number);

			this.adapter.photoCache.put(this.number, photo);
		} else {

			photo = ((Bitmap) this.adapter.photoCache.get(this.number));

		}

		// Without a photo, this falls back to the placeholder image, the same one bindView set
		// before posting this task.
		if (photo == null) {

			this.holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		else {
			this.holder.photoView.setImageBitmap(photo);
		}
		return;
	}
}
