package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A tap on a chat row hides the soft keyboard, so the conversation can be read.
 */
final class MessageRowClickListener implements View.OnClickListener
{
    final MessageAdapter adapter;
    
    MessageRowClickListener(final MessageAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(final View view)
    {
        final InputMethodManager manager = (InputMethodManager) adapter.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
