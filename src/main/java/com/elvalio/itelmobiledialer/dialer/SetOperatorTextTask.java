package com.elvalio.itelmobiledialer.dialer;

/**
 * Copies secondaryStatusText into the operator view; it touches a view, so it belongs on the UI thread.
 */
final class SetOperatorTextTask implements Runnable {
    private SetOperatorTextTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    SetOperatorTextTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.displayTextView.setText(gui.secondaryStatusText);
    }

    final ITelMobileDialerGUI gui;
}
