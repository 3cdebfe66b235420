/*
 * Forwards a broadcast to MessengerActivity.highlightNewMessages only when it carries the
 * "incomingmessage" extra; the receiver ignores any other broadcast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the messages tab when an incoming message arrives.
 */
final class MessengerReceiver extends BroadcastReceiver
{
    final MessengerActivity activity;
    
    MessengerReceiver(final MessengerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Only the presence of the extra is tested, so its value may be anything.
        if (intent.hasExtra("incomingmessage"))
        {
            activity.highlightNewMessages();
        }
    }
}
