/*
 * Dialog click listener that exits the whole application through the GUI's exitApplication,
 * whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ExitConfirmListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ExitConfirmListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.exitApplication();
  }
}
