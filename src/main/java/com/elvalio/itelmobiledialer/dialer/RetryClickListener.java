/*
 * Dialog click listener that calls the GUI's retry, whatever button or dialog is passed in.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  RetryClickListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.retry();
  }
}
