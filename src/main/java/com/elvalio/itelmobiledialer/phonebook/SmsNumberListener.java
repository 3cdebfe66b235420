package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * Handles the SMS button on a number row: it passes the number unchanged with the action
 * "startsms" to sendDialerIntent, sets result 501 and finishes the details activity.
 */
final class SmsNumberListener implements View.OnClickListener {
	final NumberListAdapter adapter;

	private final String number;

	SmsNumberListener(NumberListAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onClick(View v) {
		ShowDetailsActivity.sendDialerIntent(adapter.activity, "startsms", number);
		adapter.activity.setResult(501);
		adapter.activity.finish();
	}
}
