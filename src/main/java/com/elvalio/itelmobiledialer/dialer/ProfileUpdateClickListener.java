package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.settings.updateProfile;

final class ProfileUpdateClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ProfileUpdateClickListener(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent(this.gui, updateProfile.class);
    this.gui.startActivityForResult(localIntent, 1);
  }
}
