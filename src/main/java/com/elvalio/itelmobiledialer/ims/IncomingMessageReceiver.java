package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.a.MessageRecord;

import java.util.Date;

/**
 * Appends an incoming message to the open conversation when the sender matches.
 */
final class IncomingMessageReceiver extends BroadcastReceiver
{
    final MessageActivity activity;
    
    IncomingMessageReceiver(final MessageActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final Bundle extras = intent.getExtras();
        
        if (extras != null)
        {
            // Expects [number, content]. Broadcasts on the shared action without this extra are
            // ignored.
            final String[] message = extras.getStringArray("incomingmessage");
            
            if (message != null)
            {
                final String number = message[0];
                
                // Messages from other numbers are skipped here. A matching message is only shown,
                // not stored, by this receiver: the sender of the broadcast stores it.
                if (number.equals(activity.contactNumber))
                {
                    final MessageRecord record = new MessageRecord();
                    
                    // A received message, drawn with the "he" row.
                    record.type = 1;
                    record.content = message[1];
                    record.number = activity.contactNumber;
                    // Time of receipt, in epoch milliseconds.
                    record.date = new Date().getTime();
                    
                    final MessageAdapter adapter = (MessageAdapter) activity.messageList.getAdapter();
                    adapter.addMessage(record);
                    // Shown on the open conversation, so it is read.
                    activity.database.markMessagesRead(number);
                }
            }
        }
    }
}
