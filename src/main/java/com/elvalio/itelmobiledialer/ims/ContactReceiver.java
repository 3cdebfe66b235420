/*
 * Refreshes the subscriber screen on every broadcast the receiver is registered for. The intent's
 * extras are never read, so any broadcast causes a full rebuild through updateAdapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the subscriber list when a messenger broadcast (message or presence) arrives.
 */
final class ContactReceiver extends BroadcastReceiver
{
    final ContactStatusActivity activity;
    
    ContactReceiver(final ContactStatusActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        activity.updateAdapter();
    }
}
