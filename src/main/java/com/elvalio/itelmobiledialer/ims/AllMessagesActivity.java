package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

/**
 * Lists one row per conversation, read from the dialer database.
 */
public class AllMessagesActivity extends Activity
{
    /**
     * Builds a new adapter over a fresh conversation cursor each time. The empty 'to' array leaves
     * the base binding with nothing to map, so AllMessagesAdapter.getView draws every row itself.
     * The replaced adapter's cursor is closed.
     */
    final void updateAdapter()
    {
        final CursorAdapter replaced = (CursorAdapter) messageList.getAdapter();
        messageList.setAdapter(new AllMessagesAdapter(this, AllMessagesActivity.this,
                database.queryConversations(), new String[] { "_id",
                        "number", "name",
                        "date" }, new int[] {}));
        if (replaced != null)
            replaced.changeCursor(null);
    }
    
    DialerDatabase database;
    private ListView messageList = null;
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_allmessages);
        
        database = DialerDatabase.getInstance(this);
        
        messageList = (ListView) findViewById(R.id.all_message_list);
        
        // Unregistered in onDestroy; keep the two calls paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The last cursor goes with the screen.
        if (messageList.getAdapter() != null)
            ((CursorAdapter) messageList.getAdapter()).changeCursor(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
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
        // Rebuilt on every resume so messages received or read while away are shown.
        updateAdapter();
        ActivityTracker.activityResumed();
    }
}
