/*
 * Opens MessageActivity for the conversation row this listener was bound to. It passes that row's
 * number and name as the "number" and "name" extras MessageActivity reads in onCreate, and starts
 * the activity through the adapter's activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class MessageClickListener implements View.OnClickListener
{
    final AllMessagesAdapter adapter;
    private final String name, number;
    
    MessageClickListener(final AllMessagesAdapter adapter, final String name, final String number)
    {
        this.adapter = adapter;
        this.name = name;
        this.number = number;
    }
    
    @Override
    public final void onClick(final View view)
    {
        // Logged under a fixed tag, with the contact name as the message.
        Log.d("Going to show message for", name);
        
        final Intent intent = new Intent(adapter.activity, MessageActivity.class);
        
        intent.putExtra("number", number);
        intent.putExtra("name", name);
        
        adapter.activity.startActivity(intent);
    }
}
