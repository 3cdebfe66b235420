package com.elvalio.itelmobiledialer.dialer;

final class GuiCleanupThread extends Thread
{
  final ITelMobileDialerGUI gui;

  GuiCleanupThread(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
      this.gui.sipClient.cleanup();
  }
}
