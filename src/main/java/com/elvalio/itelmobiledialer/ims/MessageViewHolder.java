/*
 * Caches a message row's text view and time view for reuse.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

/**
 * Child views of one chat message row, set by MessageAdapter.
 */
final class MessageViewHolder
{
    TextView messageView;
    TextView timeView;
}
