/*
 * A Runnable that copies the dialer's buffer into the number view. It touches views, so it must
 * run on the UI thread; the constructor with the unused byte only forwards to the private one.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows dialBuffer in the number view and puts the cursor at the stored cursor position,
 * clamped to the text.
 */
final class RefreshDisplayTask implements Runnable {
    private RefreshDisplayTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    RefreshDisplayTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.numberView.setText(gui.dialBuffer);
        // Clamping keeps setSelection in range when the stored position is past the end of the
        // text, e.g. position 7 on 5 characters puts the cursor at 5.
        gui.numberView.setSelection(Math.min(gui.getCursorPosition(), gui.numberView.length()));
    }

    final ITelMobileDialerGUI gui;
}
