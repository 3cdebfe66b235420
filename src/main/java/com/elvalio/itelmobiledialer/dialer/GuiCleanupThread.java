/*
 * Thread that runs the SIP client's cleanup off the calling thread and does nothing when no client
 * exists.
 */
package com.elvalio.itelmobiledialer.dialer;

final class GuiCleanupThread extends Thread
{
  final ITelMobileDialerGUI gui;

  GuiCleanupThread(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
      this.gui.sipClient.cleanup();
  }
}
