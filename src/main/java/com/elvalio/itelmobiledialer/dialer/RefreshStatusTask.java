/*
 * A Runnable that writes the dialer's status line. A non-empty errorText wins over statusText, and
 * because it touches a view it must run on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows errorText in the info view when there is one, else statusText.
 */
final class RefreshStatusTask implements Runnable {
    private RefreshStatusTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    RefreshStatusTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        // A null errorText and an empty one both count as no error.
        if (gui.errorText != null && gui.errorText.length() != 0)
            gui.statusTextView.setText(gui.errorText);
        else
            gui.statusTextView.setText(gui.statusText);
    }

    final ITelMobileDialerGUI gui;
}
