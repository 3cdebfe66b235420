package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ExitDialogListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ExitDialogListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.gui.exitApplication();
  }
}
