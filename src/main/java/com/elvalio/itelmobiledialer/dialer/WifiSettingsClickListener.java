/*
 * Dialog click listener that opens the system Wi-Fi settings screen and then notifies the GUI
 * through onWifiSettingsOpened, in that order.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  WifiSettingsClickListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    this.gui.onWifiSettingsOpened();
  }
}
