package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameOptionListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameOptionListener(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    CallFrameGUIActivity.toggleBluetooth(this.activity, paramBoolean);
  }
}
