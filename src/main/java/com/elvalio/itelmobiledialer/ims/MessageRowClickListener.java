/*
 * A tap on a chat row runs onClick, which changes nothing on the screen or in the data.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Listens on each chat row. Nothing in the program says what a tap on a message does, so it does
 * nothing.
 */
final class MessageRowClickListener implements View.OnClickListener
{
    MessageRowClickListener(final MessageAdapter adapter)
    {
    }
    
    @Override
    public final void onClick(final View view)
    {
    }
}
