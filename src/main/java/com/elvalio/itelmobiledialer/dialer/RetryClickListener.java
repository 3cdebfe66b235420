package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  RetryClickListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.gui.retry();
  }
}
