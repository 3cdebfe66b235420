package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameOptionListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameOptionListener(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    CallFrameGUIActivity.toggleBluetooth(this.activity, checked);
  }
}
