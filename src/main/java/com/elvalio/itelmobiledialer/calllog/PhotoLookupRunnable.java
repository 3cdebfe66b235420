/*
 * Fills a row's photo view from the adapter's photoCache and calls ContactLookup only for numbers
 * not yet cached. A null photo is cached as well and shows the no-image placeholder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;

final class PhotoLookupRunnable implements Runnable {
    final CallLogAdapter adapter;
    private final String number;
    private final AltCallLogViewHolder holder;

    PhotoLookupRunnable(CallLogAdapter adapter, String number, AltCallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap photo;
        // Keyed by the raw number string, so the same contact dialled in two formats is looked up
        // twice.
        if (!adapter.photoCache.containsKey(number)) {
            photo = ContactLookup.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.photoCache.put(number, photo);
        }
        else {
            photo = (Bitmap) adapter.photoCache.get(number);
        }
        if (photo == null) {
            holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        else {
            holder.photoView.setImageBitmap(photo);
        }
    }

}
