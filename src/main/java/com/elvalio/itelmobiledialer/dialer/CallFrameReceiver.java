/*
 * Applies broadcast extras to the call screen. The duration goes to the timer view and the status
 * to the status view; the status text, or a stop_dialogue extra, can close the screen or show the
 * end-call controls. When one intent carries several extras, all of them are handled, in this
 * order.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the dialer's display updates (action com.elvalio.dialer.broadcastfromdialer) for the
 * call screen.
 */
final class CallFrameReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallFrameReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("display_duration")) {
            activity.timerView.setText(intent.getStringExtra("display_duration"));
        }
        if (intent.hasExtra("display_status")) {
            String status = intent.getStringExtra("display_status");
            activity.statusView.setText(status);
            // These status strings are compared literally, so they must match the sender's text
            // exactly.
            if ("Call End".equals(status)) {
                activity.finishCallLater();
            } else if ("Connected".equals(status)) {
                activity.showEndCallControls();
            }
        }
        if (intent.hasExtra("stop_dialogue")) {
            activity.finishCallLater();
        }
    }
}
