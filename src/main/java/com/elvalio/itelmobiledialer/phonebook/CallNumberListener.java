/*
 * Handles the call button on a number row: it cleans the number, passes it with the action
 * "startcall" to ShowDetailsActivity.sendDialerIntent, sets result 500 and finishes the details
 * activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class CallNumberListener implements View.OnClickListener {
	final NumberListAdapter adapter;

	private final String number;

	CallNumberListener(NumberListAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onClick(View v) {
		// Keeps only digits, commas and plus signs, so "+1 (555) 010-2000" becomes "+15550102000".
		ShowDetailsActivity.sendDialerIntent(adapter.activity, "startcall", number.replaceAll("[^0-9,+]", ""));
		adapter.activity.setResult(500);
		adapter.activity.finish();
	}
}
