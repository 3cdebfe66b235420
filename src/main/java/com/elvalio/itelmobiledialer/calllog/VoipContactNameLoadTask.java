/*
 * Puts a contact name and number on one call-log row, asking ContactLookup only the first time a
 * number is seen.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;

import com.elvalio.itelmobiledialer.util.ContactLookup;

final class VoipContactNameLoadTask implements Runnable {
	final VoipCallLogAdapter adapter;
	private final String number;
	private final CallLogRowHolder holder;

	VoipContactNameLoadTask(VoipCallLogAdapter adapter, String number, CallLogRowHolder holder) {

		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		String name;
		// Keyed on containsKey, so a cached null still counts and is not looked up again.
		if (!this.adapter.nameCache.containsKey(this.number)) {
			Context context = this.adapter.fragment.getActivity();
			name = ContactLookup.getContactName(context, this.number);
			this.adapter.nameCache.put(this.number, name);
		} else {
			name = ((String) this.adapter.nameCache.get(this.number));
		}

		// With no name, the number is shown as the name and the second line says Unknown.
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
