/*
 * Runnable that sets the given drawable resource as the background of the GUI's status image when
 * it runs.
 */
package com.elvalio.itelmobiledialer.dialer;

final class BackgroundResourceRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final int resId;

  BackgroundResourceRunnable(ITelMobileDialerGUI gui, int resId)
  {
    this.gui = gui;
    this.resId = resId;
  }

  public final void run()
  {
    this.gui.statusImage.setBackgroundResource(this.resId);
  }
}
