/*
 * Cancel handler for the operator code dialog; onCancel is empty, so neither the stored op_code
 * nor the dialer state changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling the operator code dialog leaves the code unset; the dialog comes back at the next
 * dialCurrentNumber.
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    OperatorCodeCancelListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
