/*
 * Lists subscribers and their presence through ContactStatusAdapter, rebuilding the list from a
 * fresh DialerDatabase query on each resume. A ContactReceiver listens on the message action from
 * onCreate to onDestroy. Pause and resume are reported to ActivityTracker.
 */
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

public class ContactStatusActivity extends Activity
{
    /**
     * Requeries subscribers on every call. The column list names the fields ContactStatusAdapter
     * reads directly.
     * The replaced adapter's cursor is closed.
     */
    final void updateAdapter()
    {
        // The old adapter is taken before setAdapter, so its cursor is released only after the
        // list already holds the new one.
        final CursorAdapter replaced = (CursorAdapter) contactList.getAdapter();
        contactList.setAdapter(new ContactStatusAdapter(this, ContactStatusActivity.this,
                database.querySubscribers(), new String[] { "_id",
                        "number", "name",
                        "presencestate", "presencenote" }, new int[] {}));
        if (replaced != null)
            replaced.changeCursor(null);
    }
    
    /**
     * Set in onCreate, which always runs before the first updateAdapter call from onResume.
     */
    DialerDatabase database;
    /**
     * Null until onCreate. onResume and onDestroy both dereference it.
     */
    private ListView contactList = null;
    /**
     * Built with this activity at construction. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver contactReceiver = new ContactReceiver(this);
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_contactstatus);
        database = DialerDatabase.getInstance(this);
        
        contactList = (ListView) findViewById(R.id.contact_list);
        
        LocalBroadcastManager.getInstance(this).registerReceiver(contactReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The last cursor goes with the screen.
        if (contactList.getAdapter() != null)
            ((CursorAdapter) contactList.getAdapter()).changeCursor(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactReceiver);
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
        // Requeried on every resume, so presence changes made while the screen was away are shown,
        // and only then is the resume reported.
        updateAdapter();
        ActivityTracker.activityResumed();
    }
}
