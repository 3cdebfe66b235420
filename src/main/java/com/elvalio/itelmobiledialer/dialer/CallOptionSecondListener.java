/*
 * Click handler for the second choice of the call option dialog; it ignores which index was
 * clicked and calls dialDirect on the dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Second call option: a phone call through the access number.
 */
final class CallOptionSecondListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    CallOptionSecondListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gui.dialDirect();
    }
}
