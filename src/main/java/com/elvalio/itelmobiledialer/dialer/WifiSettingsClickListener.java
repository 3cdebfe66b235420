package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  WifiSettingsClickListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent("android.settings.WIFI_SETTINGS");
    this.gui.startActivity(localIntent);
    this.gui.onWifiSettingsOpened();
  }
}
