/*
 * Hosts two tabs: "contacts", running ContactStatusActivity, and "messages", running
 * AllMessagesActivity. Each tab uses a custom indicator view whose first child carries the
 * background. onCreate marks the contacts tab as selected and, if any message is unread, gives the
 * messages indicator a new-message background. After that, TabChangeListener swaps the backgrounds
 * on each switch and updates currentTab and selectedTabView. A MessengerReceiver on the message
 * action is registered from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

public class MessengerActivity extends TabActivity
{
    /**
     * The indicator views are package-visible for the listener and the receiver.
     */
    View contactsTabIndicator;
    
    View messagesTabIndicator;
    TabHost tabHost = null;
    
    /**
     * The indicator of the tab that was selected before the next change. TabChangeListener resets
     * its background and then replaces it.
     */
    LinearLayout selectedTabView = null;
    
    /**
     * Holds a tab tag, "contacts" or "messages". It is null until onCreate sets it.
     */
    String currentTab = null;
    private BroadcastReceiver messageReceiver = new MessengerReceiver(this);
    
    final void highlightNewMessages()
    {
        // The alert is drawn only while contacts is the current tab; on the messages tab this call
        // does nothing.
        if (currentTab.equals("contacts"))
        {
            final LinearLayout indicator = (LinearLayout) messagesTabIndicator;
            // The first child of the indicator layout carries the background.
            final View selected = indicator.getChildAt(0);
            selected.setBackgroundResource(R.drawable.ims_tab_r_new_message);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tabHost = getTabHost();
        
        contactsTabIndicator = getLayoutInflater().inflate(R.layout.ims_tab_left, null);
        messagesTabIndicator = getLayoutInflater().inflate(R.layout.ims_tab_right, null);
        
        TabSpec contactsSpec;
        TabSpec messagesSpec;
        Intent intent;
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        contactsSpec = tabHost.newTabSpec("contacts");
        contactsSpec.setIndicator(contactsTabIndicator);
        intent = new Intent(this, ContactStatusActivity.class);
        contactsSpec.setContent(intent);
        
        messagesSpec = tabHost.newTabSpec("messages");
        messagesSpec.setIndicator(messagesTabIndicator);
        intent = new Intent(this, AllMessagesActivity.class);
        messagesSpec.setContent(intent);
        
        // Contacts is added first, so it becomes the current tab.
        tabHost.addTab(contactsSpec);
        tabHost.addTab(messagesSpec);
        
        // Because contacts was added first, this is the contacts indicator.
        selectedTabView = (LinearLayout) tabHost.getCurrentTabView();
        
        final View selected = selectedTabView.getChildAt(0);
        selected.setBackgroundResource(R.drawable.ims_tab_focused);
        // Set directly, because the listener is attached only afterwards and never sees the
        // initial selection.
        currentTab = "contacts";
        
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        
        final DialerDatabase dialerDatabase = DialerDatabase.getInstance(this);
        // Checked once, at creation.
        final boolean notifNewMessage = dialerDatabase.hasUnreadMessages();
        
        if (notifNewMessage)
        {
            highlightNewMessages();
        }
        
        // Registered last, after the tabs and currentTab are set up.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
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
        ActivityTracker.activityResumed();
    }
    
}
