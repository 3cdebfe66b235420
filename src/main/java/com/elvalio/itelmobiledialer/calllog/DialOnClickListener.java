/*
 * On a tap, broadcasts the row's number within the app with the dialerguiintent action and then
 * closes the hosting activity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.view.View;

final class DialOnClickListener implements android.view.View.OnClickListener {
	private final String number;
	final CallLogAdapter owner;

	DialOnClickListener(CallLogAdapter callLogAdapter, String number) {
		this.owner = callLogAdapter;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Keeps only digits, commas and plus signs: "+44 (20) 7-12" becomes "+4420712".
		intent.putExtra("shownumber", (this.number).replaceAll("[^0-9,+]", ""));
		android.support.v4.content.LocalBroadcastManager.getInstance(this.owner.fragment.getActivity()).sendBroadcast(intent);
		this.owner.fragment.getActivity().finish();
	}
}
