package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ExitConfirmListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ExitConfirmListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.gui.exitApplication();
  }
}
