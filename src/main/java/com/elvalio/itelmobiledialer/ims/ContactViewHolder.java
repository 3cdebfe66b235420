/*
 * Caches a subscriber row's name view, presence-state icon and status text view for reuse.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one subscriber row, kept in the row's tag by ContactStatusAdapter.
 */
final class ContactViewHolder
{
    TextView nameView;
    ImageView stateIcon;
    TextView statusView;
}
