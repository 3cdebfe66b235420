/*
 * Dialog click listener that only finishes the GUI activity, without going through exitApplication
 * as the exit listeners do.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  FinishClickListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.finish();
  }
}
