package com.elvalio.itelmobiledialer.dialer;

final class ServiceStartThread extends Thread
{
  final ITelMobileDialerGUI gui;

  ServiceStartThread(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
      this.gui.sipClient.startSession();
    this.gui.callInitiated = true;
  }
}
