/*
 * Refreshes the conversation list on every broadcast the receiver is registered for, without
 * reading the intent, by calling updateAdapter on the activity it was built with.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the conversation list when a message broadcast arrives.
 */
final class MessageReceiver extends BroadcastReceiver
{
    final AllMessagesActivity activity;
    
    MessageReceiver(final AllMessagesActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        activity.updateAdapter();
    }
}
