package com.elvalio.itelmobiledialer.dialer;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final String message;

  ToastRunnable(ITelMobileDialerGUI paramITelMobileDialerGUI, String paramString)
  {
    this.gui = paramITelMobileDialerGUI;
    this.message = paramString;
  }

  public final void run()
  {
    Toast.makeText(this.gui, this.message, 1).show();
  }
}
