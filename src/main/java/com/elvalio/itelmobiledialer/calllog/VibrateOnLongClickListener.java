/*
 * Vibrates the device for half a second on a long press.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

final class VibrateOnLongClickListener implements View.OnLongClickListener {
	final CallLogAdapter owner;

	VibrateOnLongClickListener(CallLogAdapter callLogAdapter) {
		this.owner = callLogAdapter;
	}

	@Override
	public final boolean onLongClick(View view) {
		((Vibrator) this.owner.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		// Returning false leaves the long click unconsumed, so the view's other long-click
		// handling can still run.
		return false;
	}
}
