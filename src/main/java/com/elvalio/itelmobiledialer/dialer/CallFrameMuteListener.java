package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameMuteListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameMuteListener(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    CallFrameGUIActivity.toggleSpeaker(this.activity, paramBoolean);
  }
}
