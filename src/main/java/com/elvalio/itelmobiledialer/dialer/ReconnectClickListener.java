package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ReconnectClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ReconnectClickListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.gui.reconnect();
  }
}
