/*
 * Starts MessageActivity for one subscriber row. Each row gets its own listener that holds that
 * row's number and name, and the adapter's activity serves both as the intent's context and as the
 * activity that starts it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the conversation with a subscriber, with the same extras MessageClickListener passes.
 */
final class ContactClickListener implements View.OnClickListener
{
    final ContactStatusAdapter adapter;
    private final String number, name;
    
    ContactClickListener(final ContactStatusAdapter adapter, final String number, final String name)
    {
        this.adapter = adapter;
        this.number = number;
        this.name = name;
    }
    
    @Override
    public final void onClick(final View view)
    {
        final Intent intent = new Intent(adapter.activity, MessageActivity.class);
        
        intent.putExtra("number", number);
        intent.putExtra("name", name);
        
        adapter.activity.startActivity(intent);
    }
}
