/*
 * Fills the name and number lines of one call-log row, looking up the name once per number and
 * reusing the adapter's name cache afterwards.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;

import com.elvalio.itelmobiledialer.util.ContactLookup;

final class ContactNameLoadTask implements Runnable {
	final CallHistoryAdapter adapter;
	private final String number;
	private final CallLogViewHolder holder;

	ContactNameLoadTask(CallHistoryAdapter callHistoryAdapter, String number, CallLogViewHolder holder) {

		this.adapter = callHistoryAdapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		String name;
		// containsKey, not get, decides here, so a number whose lookup returned null is cached and
		// not looked up again.
		if (!this.adapter.nameCache.containsKey(this.number)) {
			Context context = this.adapter.fragment.getActivity();
			name = ContactLookup.getContactName(context, this.number);
			this.adapter.nameCache.put(this.number, name);
		}
		else {
			name = ((String) this.adapter.nameCache.get(this.number));
		}

		// With no name, the number moves to the name line and the second line reads Unknown.
		if ((name == null) || (name.equals(""))) {

			this.holder.nameView.setText(this.number);
			this.holder.numberView.setText("Unknown");
			return;
		}
		this.holder.nameView.setText(name);
		this.holder.numberView.setText(this.number);
		return;
	}
}
