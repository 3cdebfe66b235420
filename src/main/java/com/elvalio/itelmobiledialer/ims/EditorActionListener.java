/*
 * Turns the message field's send action, or an Enter key press, into one call of
 * MessageActivity.sendMessage, the same call that SendClickListener makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Sends the typed message on the keyboard's send action (the field's imeOptions), or on Enter.
 */
final class EditorActionListener implements TextView.OnEditorActionListener
{
    final MessageActivity activity;
    
    EditorActionListener(final MessageActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event)
    {
        // event is null for soft-keyboard actions. Checking for ACTION_DOWN keeps the key-up of
        // Enter from sending the message a second time.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN))
        {
            MessageActivity.sendMessage(activity);
            // Returning true consumes the event; false lets the field handle every other key as
            // usual.
            return true;
        }
        return false;
    }
}
