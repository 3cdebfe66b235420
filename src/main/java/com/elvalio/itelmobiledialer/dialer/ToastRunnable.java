/*
 * Runnable that shows the stored message as a long toast, using the GUI as context, so that a
 * message can be queued for later display.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final String message;

  ToastRunnable(ITelMobileDialerGUI gui, String message)
  {
    this.gui = gui;
    this.message = message;
  }

  public final void run()
  {
    Toast.makeText(this.gui, this.message, Toast.LENGTH_LONG).show();
  }
}
