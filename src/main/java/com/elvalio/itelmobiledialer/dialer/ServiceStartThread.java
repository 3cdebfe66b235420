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
    if (this.gui.callManager != null)
      this.gui.callManager.startSession();
    this.gui.callInitiated = true;
  }
}
