/*
 * Shows the GUI's dialog with id 3 when run. Because it opens a dialog, it belongs on the UI
 * thread.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ShowDialogTask implements Runnable {

	private ShowDialogTask(ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	ShowDialogTask(ITelMobileDialerGUI gui, byte unused) {
		this(gui);
	}

	public final void run() {
		gui.showDialog(3);

	}

	final ITelMobileDialerGUI gui;
}
