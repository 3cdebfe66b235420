package com.elvalio.itelmobiledialer.dialer;

final class BackgroundResourceRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final int resId;

  BackgroundResourceRunnable(ITelMobileDialerGUI paramITelMobileDialerGUI, int paramInt)
  {
    this.gui = paramITelMobileDialerGUI;
    this.resId = paramInt;
  }

  public final void run()
  {
    this.gui.statusImage.setBackgroundResource(this.resId);
  }
}
