/*
 * Dialog click listener that opens the updateProfile screen from the GUI with request code 1, so
 * the GUI's activity-result handling receives the outcome under that code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.settings.updateProfile;

final class ProfileUpdateClickListener
  implements DialogInterface.OnClickListener
{
  final ITelMobileDialerGUI gui;

  ProfileUpdateClickListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.gui.startActivityForResult(new Intent(this.gui, updateProfile.class), 1);
  }
}
