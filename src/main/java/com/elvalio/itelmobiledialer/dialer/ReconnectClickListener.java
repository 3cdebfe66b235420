/*
 * Dialog click listener that asks the GUI to reconnect, ignoring both the dialog and the button
 * pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ReconnectClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ReconnectClickListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.reconnect();
  }
}
