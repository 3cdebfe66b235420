package com.elvalio.itelmobiledialer.dialer;

final class GuiShutdownThread extends Thread
{
  final ITelMobileDialerGUI gui;

  GuiShutdownThread(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void run()
  {
    ITelMobileDialerGUI localITelMobileDialerGUI1 = this.gui;
    synchronized (localITelMobileDialerGUI1)
    {
      if (this.gui.sipClient != null)
      {
        this.gui.sipClient.shutdown();
      }
      this.gui.finish();
    }
  }
}
