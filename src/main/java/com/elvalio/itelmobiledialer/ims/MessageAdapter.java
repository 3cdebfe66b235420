/*
 * Holds a conversation as an in-memory list of MessageRecords, copied out of the cursor once in
 * the constructor. Later messages from MessageActivity or IncomingMessageReceiver are appended to
 * that list and announced with notifyDataSetChanged. getView reads only the list. It inflates the
 * received layout for type 1 and the sent layout for any other type, and shows the date in local
 * format. The cursor is kept open here and closed by MessageActivity.onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.MessageRecord;

import java.util.ArrayList;
import java.util.Date;

final class MessageAdapter extends ArrayAdapter
{
    /**
     * Package-visible so MessageActivity can close it when the screen is destroyed.
     */
    Cursor cursor = null;
    private Context context = null;
    final MessageActivity activity;
    
    /**
     * A raw list of MessageRecord, so every read casts.
     */
    private ArrayList messages = null;
    
    public MessageAdapter(final MessageActivity activity, final Context context, final Cursor cursor)
    {
        // No list is passed to super, so ArrayAdapter's own storage stays empty. getCount, getItem
        // and add are overridden to use messages instead.
        super(context, R.layout.ims_contactstatus);
        this.activity = activity;
        this.cursor = cursor;
        this.context = context;
        
        Log.d("Message Count cost", "" + this.cursor.getCount());
        
        messages = new ArrayList();
        
        // An empty cursor makes moveToFirst return false, which leaves the list empty. The
        // do-while reads the first row before moving on.
        if (this.cursor.moveToFirst())
        {
            do
            {
                final MessageRecord record = new MessageRecord();
                
                final String content = this.cursor.getString(this.cursor
                        .getColumnIndex("messagecontent"));
                final int id = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
                final String number = this.cursor.getString(this.cursor.getColumnIndex("number"));
                final long date = this.cursor.getLong(this.cursor.getColumnIndex("date"));
                // Read as a short to match record.type. 1 marks a received message.
                final short type = this.cursor.getShort(this.cursor.getColumnIndex("messagetype"));
                
                record.content = content;
                record.id = id;
                record.number = number;
                record.date = date;
                record.type = type;
                
                messages.add(record);
            }
            while (this.cursor.moveToNext());
        }
    }
    
    public final void addMessage(final MessageRecord record)
    {
        messages.add(record);
        // notifyDataSetChanged makes the ListView call getCount again and redraw, so the new row
        // appears at the end.
        notifyDataSetChanged();
    }
    
    @Override
    public final void add(final Object object)
    {
        // Routes ArrayAdapter's add into the same list, so both entry points keep getCount
        // correct.
        addMessage((MessageRecord) object);
    }
    
    @Override
    public final int getCount()
    {
        return messages.size();
    }
    
    @Override
    public final Object getItem(final int position)
    {
        return (MessageRecord) messages.get(position);
    }
    
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // The values below come from messages, not the cursor. For appended rows past the cursor's
        // end, moveToPosition returns false without throwing.
        cursor.moveToPosition(position);
        
        final MessageRecord record = (MessageRecord) messages.get(position);
        
        final String number = record.number;
        final long date = record.date;
        final String content = record.content;
        final short type = record.type;
        
        Log.d("Type ", String.valueOf(type));
        
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        final View view;
        
        // Type 1 draws the "he" row. Any other value, such as 0 or 2, draws the "me" row.
        if (type == 1)
        {
            view = inflater.inflate(R.layout.ims_message_row_he, null);
        }
        else
        {
            view = inflater.inflate(R.layout.ims_message_row_me, null);
        }
        
        // A fresh row is inflated on every call, because convertView is not reused across the two
        // layouts.
        final MessageViewHolder holder = new MessageViewHolder();
        holder.messageView = (TextView) view.findViewById(R.id.message);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        view.setTag(holder);
        
        holder.messageView.setText(content);
        // toLocaleString formats the epoch milliseconds in the device's default locale and time
        // zone.
        holder.timeView.setText(new Date(date).toLocaleString());
        
        view.setOnClickListener(new MessageRowClickListener(this));
        return view;
    }
    
    @Override
    public final int getViewTypeCount()
    {
        // Two view types match the two row layouts.
        return 2;
    }
}
