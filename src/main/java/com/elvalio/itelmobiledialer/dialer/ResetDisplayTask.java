package com.elvalio.itelmobiledialer.dialer;

/**
 * Clears operator, website, info and number displays and resets both input buffers.
 */
final class ResetDisplayTask implements Runnable {
    private ResetDisplayTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    ResetDisplayTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.operatorView.setText("");
        gui.websiteView.setText("");

        // The chained assignment sets infoText and networkInfo to the same empty string.
        gui.infoText = gui.networkInfo = "";
        gui.infoView.setText(gui.infoText);
        gui.numberBuffer = new StringBuilder();
        gui.digitBuffer = new StringBuilder();
        gui.numberView.setText(gui.numberBuffer);
    }

    final ITelMobileDialerGUI gui;
}
