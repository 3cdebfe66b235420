/*
 * Cancel handler for the credential dialog. A back press finishes the dialer activity, so
 * dismissing this dialog always ends the dialer screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancelling the empty credential dialog closes the dialer, like its "No" button.
 */
final class CredentialCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    CredentialCancelListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        gui.finish();
    }
}
