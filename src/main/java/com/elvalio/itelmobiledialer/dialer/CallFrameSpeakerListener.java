/*
 * Forwards each checked-state change of a compound button to CallFrameGUIActivity's static
 * toggleSpeaker, passing the activity it was built with.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameSpeakerListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameSpeakerListener(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    CallFrameGUIActivity.toggleSpeaker(this.activity, checked);
  }
}
