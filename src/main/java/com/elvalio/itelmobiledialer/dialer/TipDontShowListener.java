/*
 * Dialog button handler that stores, in the GUI's settings, that the tip must not be shown again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Turns the tip off for good; G3SettingsActivity's "show tip" box writes the same key.
 */
final class TipDontShowListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    TipDontShowListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously on the calling thread, unlike apply().
        gui.settings.edit().putBoolean("show_tip", false).commit();
    }
}
