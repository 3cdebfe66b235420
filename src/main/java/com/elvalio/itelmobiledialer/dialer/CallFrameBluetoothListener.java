/*
 * Forwards the call screen's Bluetooth switch to CallFrameGUIActivity.toggleBluetooth with the new
 * checked state; the button argument is not used.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameBluetoothListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameBluetoothListener(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    CallFrameGUIActivity.toggleBluetooth(this.activity, checked);
  }
}
