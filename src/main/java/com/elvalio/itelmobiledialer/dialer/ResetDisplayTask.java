/*
 * Clears both display views, the status text and the error text. It then replaces the dial and
 * duration buffers with new empty builders and shows the new dial buffer in the number view. It
 * touches views, so it belongs on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ResetDisplayTask implements Runnable {
    private ResetDisplayTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    ResetDisplayTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.displayTextView.setText("");
        gui.displaySecondaryView.setText("");

        // The chained assignment sets statusText and errorText to the same empty string.
        gui.statusText = gui.errorText = "";
        gui.statusTextView.setText(gui.statusText);
        gui.dialBuffer = new StringBuilder();
        gui.displayDurationBuffer = new StringBuilder();
        gui.numberView.setText(gui.dialBuffer);
    }

    final ITelMobileDialerGUI gui;
}
