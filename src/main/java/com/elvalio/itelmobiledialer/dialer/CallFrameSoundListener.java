/*
 * Forwards the call screen's sound switch to CallFrameGUIActivity.toggleSound with the new checked
 * state; the button argument is not used.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameSoundListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  CallFrameSoundListener(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    CallFrameGUIActivity.toggleSound(this.activity, checked);
  }
}
