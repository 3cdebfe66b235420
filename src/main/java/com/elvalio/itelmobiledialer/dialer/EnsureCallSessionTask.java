package com.elvalio.itelmobiledialer.dialer;

/**
 * Creates the SIP client only when none exists, but calls start on every run.
 */
final class EnsureCallSessionTask implements Runnable {
    private EnsureCallSessionTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    EnsureCallSessionTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        if (gui.sipClient == null)
            gui.sipClient = new SipClient(gui);
        gui.sipClient.start();
    }

    final ITelMobileDialerGUI gui;
}
