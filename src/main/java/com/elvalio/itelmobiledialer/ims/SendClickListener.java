/*
 * Runs the same static MessageActivity.sendMessage as the keyboard's send action, for the activity
 * given at construction; the clicked view is not read.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed message when the send button is pressed.
 */
final class SendClickListener implements View.OnClickListener
{
    final MessageActivity activity;
    
    SendClickListener(final MessageActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view)
    {
        MessageActivity.sendMessage(activity);
    }
}
