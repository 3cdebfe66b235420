/*
 * Click handler for a call history row. It broadcasts the row's number inside the app to the
 * dialer screen, then closes the history screen.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.view.View;

/**
 * Same as DialOnClickListener, for rows bound by CallHistoryAdapter: sends the cleaned number to
 * the dialer screen and finishes the host activity.
 */
final class CallHistoryDialListener implements android.view.View.OnClickListener {

	final CallHistoryAdapter adapter;

	private final String number;
	
	CallHistoryDialListener(CallHistoryAdapter callHistoryAdapter, String number) {

		this.adapter = callHistoryAdapter;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {

		// For example, a stored "+1 (555) 0100" is sent as "+15550100".
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Only digits, commas and plus signs survive.
		intent.putExtra("shownumber", (this.number).replaceAll("[^0-9,+]", ""));
		// Sent through LocalBroadcastManager, so only receivers registered in this app for this
		// action see it. The adapter's fragment must still be attached, since getActivity is used
		// twice.
		android.support.v4.content.LocalBroadcastManager.getInstance(this.adapter.fragment.getActivity()).sendBroadcast(intent);
		this.adapter.fragment.getActivity().finish();
		return;
	}
}
