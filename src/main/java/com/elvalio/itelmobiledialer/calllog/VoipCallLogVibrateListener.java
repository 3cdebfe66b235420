/*
 * Long-click handler for VoIP call log rows that vibrates for 500 ms. Like
 * CallHistoryVibrateListener, it reaches the Vibrator through the adapter's fragment, which must
 * be attached to an activity at that moment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

final class VoipCallLogVibrateListener implements View.OnLongClickListener {
    final VoipCallLogAdapter owner;

    VoipCallLogVibrateListener(VoipCallLogAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        ((Vibrator) owner.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
        // Returning false leaves the long click unconsumed, so the framework's default long-press
        // handling still runs.
        return false;
    }
}
