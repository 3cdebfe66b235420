/*
 * Ends the incoming-call screen it was built with when a broadcast carrying the "stop_dialogue"
 * extra arrives; any other broadcast leaves the screen open.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the incoming call dialogue when the dialer reports that the call is over before it was
 * answered ("stop_dialogue").
 */
final class DialerReceiver extends BroadcastReceiver
{
    final IncomingCallDialogue activity;
    
    DialerReceiver(final IncomingCallDialogue activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Only the presence of the extra is tested, not its value.
        if (intent.hasExtra("stop_dialogue"))
        {
            activity.finish();
        }
    }
}
