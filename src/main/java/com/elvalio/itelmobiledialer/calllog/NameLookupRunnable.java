/*
 * Runs on the fragment's handler to fill a row's two text lines with the contact name for its
 * number, looking the name up once and caching it in the adapter's nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;

final class NameLookupRunnable implements Runnable {

    final CallLogAdapter adapter;
    private final String number;
    private final AltCallLogViewHolder holder;

    NameLookupRunnable(CallLogAdapter adapter, String number, AltCallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String name;
        // Uses containsKey rather than a null check, so a cached null still counts as already
        // looked up.
        if (!adapter.nameCache.containsKey(number)) {
            name = ContactLookup.getContactName(adapter.fragment.getActivity(), number);

            adapter.nameCache.put(number, name);
        }
        else {
            name = (String) adapter.nameCache.get(number);
        }
        // With no name, the number moves to the first line and the second line reads Unknown.
        if (name != null && !name.equals("")) {
            holder.nameView.setText(name);
            holder.numberView.setText(number);
        }
        else {
            holder.nameView.setText(number);
            holder.numberView.setText("Unknown");
        }
    }
}
