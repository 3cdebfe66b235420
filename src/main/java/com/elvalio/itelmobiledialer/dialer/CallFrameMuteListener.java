/*
 * Listener for the call screen's mute control that forwards each checked-state change to the
 * activity's static toggleMute, passing its own activity as the first argument.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the switch's checked state straight to toggleMute.
 */
final class CallFrameMuteListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameMuteListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        CallFrameGUIActivity.toggleMute(this.activity, checked);
    }
}
