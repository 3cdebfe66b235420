/*
 * Click handler for the first choice of the call option dialog; it ignores which index was clicked
 * and calls dialViaGsm on the dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * First call option: the call goes through the server.
 */
final class CallOptionFirstListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    CallOptionFirstListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gui.dialViaGsm();
    }
}
