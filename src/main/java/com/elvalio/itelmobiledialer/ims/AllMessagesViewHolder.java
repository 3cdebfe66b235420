/*
 * Caches the name, last-message and new-message views of a conversation row, so a reused row does
 * not have to be searched again.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one conversation row, kept in the row's tag by AllMessagesAdapter.
 */
final class AllMessagesViewHolder
{
    TextView nameView;
    TextView lastMessageView;
    ImageView newMessageIcon;
}
