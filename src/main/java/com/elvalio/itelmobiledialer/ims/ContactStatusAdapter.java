/*
 * Draws each subscriber row with the contact's name, an online or offline icon and the presence
 * note, all read from the cursor. A row is online only when presencestate is the text "1". Row
 * views are reused through a holder stored in the tag. Each bind sets a ContactClickListener
 * carrying that row's number and name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class ContactStatusAdapter extends SimpleCursorAdapter
{
    /**
     * The same cursor given to super, moved to each position in getView.
     */
    private Cursor cursor = null;
    private Context context = null;
    final ContactStatusActivity activity;
    
    public ContactStatusAdapter(final ContactStatusActivity activity, final Context context, final Cursor cursor,
            final String[] from, final int[] to)
    {
        super(context, R.layout.ims_contactstatus, cursor, from, to);
        this.activity = activity;
        this.cursor = cursor;
        this.context = context;
    }
    
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        // The shared cursor is positioned first, because rows can be requested in any order.
        cursor.moveToPosition(position);
        
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String state = cursor.getString(cursor.getColumnIndex("presencestate"));
        // Both presence columns are read as strings, so the state is compared as text below.
        final String note = cursor.getString(cursor.getColumnIndex("presencenote"));
        
        final ContactViewHolder viewHolder;
        // The row is inflated and its holder built only when no recycled view is offered.
        if (convertView == null)
        {
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.ims_contact_row, null);
            viewHolder = new ContactViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.state);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        
        viewHolder.nameView.setText(name);
        
        // Only the exact string "1" counts as online. "0", "2" or any other text shows the offline
        // icon.
        if (state.equals("1"))
        {
            viewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
        }
        else
        {
            viewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
        }
        
        viewHolder.statusView.setText(note);
        
        // Takes the number before the name, the reverse of MessageClickListener's order. A new
        // listener on each bind keeps a recycled row in step with the contact it now shows.
        convertView.setOnClickListener(new ContactClickListener(this, number, name));
        
        return convertView;
    }
}
