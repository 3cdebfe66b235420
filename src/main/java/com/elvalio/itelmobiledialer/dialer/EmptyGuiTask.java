/*
 * A Runnable that holds the GUI, and whose run does nothing. Posting it runs no work.
 */
package com.elvalio.itelmobiledialer.dialer;

final class EmptyGuiTask implements Runnable {
    private EmptyGuiTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    EmptyGuiTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
    }

    final ITelMobileDialerGUI gui;
}
