/*
 * Long-click handler for call history rows. It reaches the Vibrator through the adapter's
 * fragment, so that fragment must be attached to an activity when the row is long-pressed.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

final class CallHistoryVibrateListener implements View.OnLongClickListener {
	final CallHistoryAdapter adapter;

	CallHistoryVibrateListener(CallHistoryAdapter callHistoryAdapter) {
		this.adapter = callHistoryAdapter;
	}

	/**
	 * Vibrates for 500 ms. Returning false leaves the long click unconsumed for further handling.
	 */
	@Override
	public final boolean onLongClick(View view) {
		((Vibrator) this.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		return false;
	}
}
