/*
 * Draws each conversation row in AllMessagesActivity from the cursor that activity passes in. Each
 * row shows the contact name, the last message and a new-message icon whenever DialerDatabase
 * counts an unread message for that row's number. Rows are inflated once and then reused through a
 * view holder kept in the tag. Every bind attaches a MessageClickListener that opens that
 * conversation.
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
import com.elvalio.itelmobiledialer.a.DialerDatabase;

final class AllMessagesAdapter extends SimpleCursorAdapter
{
    /**
     * The same cursor handed to super, kept so getView can move it to each row.
     */
    private Cursor cursor = null;
    private Context context = null;
    final AllMessagesActivity activity;
    
    public AllMessagesAdapter(final AllMessagesActivity activity, final Context context, final Cursor cursor,
            final String[] from, final int[] to)
    {
        // getView is overridden, so this layout is not the one drawn; rows come from
        // ims_all_mesassge_row instead.
        super(context, R.layout.ims_contactstatus, cursor, from, to);
        this.activity = activity;
        this.cursor = cursor;
        this.context = context;
    }
    
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        // The shared cursor is positioned before each read, because the list can ask for rows in
        // any order.
        cursor.moveToPosition(position);
        
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String lastMessage = cursor.getString(cursor.getColumnIndex("messagecontent"));
        
        final AllMessagesViewHolder viewHolder;
        // A null convertView means there is no recycled row. Otherwise the holder stored in the
        // tag saves the findViewById lookups.
        if (convertView == null)
        {
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.ims_all_mesassge_row, null);
            viewHolder = new AllMessagesViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.lastMessageView = (TextView) convertView.findViewById(R.id.last_ims);
            viewHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id.new_message);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (AllMessagesViewHolder) convertView.getTag();
        }
        
        viewHolder.nameView.setText(name);
        viewHolder.lastMessageView.setText(lastMessage);
        
        // One count query runs for each bound row, on the thread drawing the list.
        final int unreadCount = DialerDatabase.getInstance(activity).countUnreadMessages(number);
        
        // The icon shows when any message is unread. A count of 0 gets the transparent image.
        if (unreadCount > 0)
        {
            viewHolder.newMessageIcon.setImageResource(R.drawable.ic_ims_new_message);
        }
        else
        {
            viewHolder.newMessageIcon.setImageResource(R.drawable.ic_ims_transparent);
        }
        
        // A new listener is set on every bind, so a recycled row opens the conversation it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new MessageClickListener(this, name, number));
        return convertView;
    }
}
