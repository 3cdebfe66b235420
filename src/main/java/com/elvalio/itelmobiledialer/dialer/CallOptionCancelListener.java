/*
 * Cancel handler for the call option dialog. onCancel is empty, so a back press only closes the
 * dialog and leaves the dialer as it was.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling the call option dialog places no call.
 */
final class CallOptionCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    CallOptionCancelListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
