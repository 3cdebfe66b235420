/*
 * Shows one conversation, chosen by the "number" and "name" extras, as a list held by
 * MessageAdapter. The list is loaded once in onCreate from the stored messages for that number. A
 * sent message is broadcast to the dialer GUI, stored and appended to the list. Incoming messages
 * arrive through an IncomingMessageReceiver registered from onCreate to onDestroy, which reads
 * contactNumber, messageList and database directly. The conversation is marked read on every
 * resume, and the adapter's cursor stays open until onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.a.MessageRecord;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

import java.util.Date;

public class MessageActivity extends Activity
{
    /**
     * Package-visible so IncomingMessageReceiver can mark messages read through it.
     */
    DialerDatabase database;
    EditText messageInput = null;
    
    /**
     * Package-visible so sendMessage and IncomingMessageReceiver can reach its MessageAdapter.
     */
    ListView messageList = null;
    private Button sendButton = null;
    private TextView contactNameView = null;
    private LinearLayout optionsLayout = null;
    
    /**
     * Empty until onCreate reads the extra, and null if the extra is absent. The receiver compares
     * each incoming sender with it.
     */
    String contactNumber = "";
    private String contactName = "";
    
    /**
     * Built with this activity at construction, but it only receives broadcasts after onCreate
     * registers it.
     */
    private BroadcastReceiver incomingReceiver = new IncomingMessageReceiver(this);
    
    // Hands the typed text to the dialer, stores it and appends it to the list
    static void sendMessage(final MessageActivity activity)
    {
        // Empty input does nothing. Whitespace-only text is not empty, so it is sent.
        if (!activity.messageInput.getText().toString().equals(""))
        {
            // No type is set here, unlike the receiver's type 1, so the row layout MessageAdapter
            // picks depends on MessageRecord's initial type.
            final MessageRecord record = new MessageRecord();
            
            record.content = activity.messageInput.getText().toString();
            record.number = activity.contactNumber;
            record.date = new Date().getTime();
            
            // The extra is a two-element array, [number, content], the same shape
            // IncomingMessageReceiver reads from "incomingmessage".
            final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("outgoingmessage", new String[] { record.number, record.content });
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            
            // After storing, the record is appended to the adapter's in-memory list; the adapter's
            // cursor is not requeried.
            activity.database.insertMessage(record);
            ((MessageAdapter) activity.messageList.getAdapter()).addMessage(record);
            activity.messageInput.setText("");
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        
        database = DialerDatabase.getInstance(this);
        
        final Intent intent = getIntent();
        // Read before the adapter query and the receiver registration, because both of them use
        // it.
        contactNumber = intent.getStringExtra("number");
        contactName = intent.getStringExtra("name");
        
        contactNameView = (TextView) findViewById(R.id.message_contact);
        contactNameView.setText(contactName);
        
        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        // The options row starts hidden.
        optionsLayout.setVisibility(View.GONE);
        
        messageList = (ListView) findViewById(R.id.message_list);
        
        messageList.setAdapter(new MessageAdapter(this, MessageActivity.this, database
                .queryMessagesByNumber(contactNumber)));
        
        messageInput = (EditText) findViewById(R.id.message_out);
        // The keyboard's editor action sends as well, through EditorActionListener.
        messageInput.setOnEditorActionListener(new EditorActionListener(this));
        
        sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));
        
        // Registered last, after the adapter exists, because a received message is appended
        // straight to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(incomingReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }
    
    @Override
    protected void onDestroy()
    {
        // Incoming messages stop reaching the adapter before its cursor is closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(incomingReceiver);
        // The conversation's cursor goes with the screen.
        ((MessageAdapter) messageList.getAdapter()).cursor.close();
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityTracker.activityPaused();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The conversation is on screen, so its received messages count as read.
        database.markMessagesRead(contactNumber);
        ActivityTracker.activityResumed();
    }
}
