package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameSpeakerListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameSpeakerListener(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    CallFrameGUIActivity.toggleSound(this.activity, paramBoolean);
  }
}
