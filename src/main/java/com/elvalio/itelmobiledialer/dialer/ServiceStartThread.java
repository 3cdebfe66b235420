/*
 * Thread that starts the SIP client's session if a client exists, then marks a call as initiated.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ServiceStartThread extends Thread
{
  final ITelMobileDialerGUI gui;

  ServiceStartThread(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
      this.gui.sipClient.startSession();
    this.gui.callInitiated = true;
  }
}
