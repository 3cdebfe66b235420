/*
 * Thread that shuts down the SIP client, if there is one, and then finishes the GUI, holding the
 * GUI's monitor lock for both steps.
 */
package com.elvalio.itelmobiledialer.dialer;

final class GuiShutdownThread extends Thread
{
  final ITelMobileDialerGUI gui;

  GuiShutdownThread(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void run()
  {
    synchronized (this.gui)
    {
      if (this.gui.sipClient != null)
      {
        this.gui.sipClient.shutdown();
      }
      this.gui.finish();
    }
  }
}
