package com.elvalio.itelmobiledialer.dialer;

/**
 * Copies tertiaryStatusText into the website view; it touches a view, so it belongs on the UI thread.
 */
final class SetWebsiteTextTask implements Runnable {
    private SetWebsiteTextTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    SetWebsiteTextTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.displaySecondaryView.setText(gui.tertiaryStatusText);
    }

    final ITelMobileDialerGUI gui;
}
