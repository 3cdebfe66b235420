/*
 * Binds the SMS log cursor to a list that mixes message rows with section header rows. For each
 * list position the view type picks a row or header layout; message rows map the position back to
 * a cursor row through the superclass's section offsets, look up the contact name and photo by
 * number, and attach a HistoryItemClickListener carrying that row's values. Recycled views keep
 * their ViewHolder in the tag.
 */
package com.elvalio.itelmobiledialer.sms;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.topup.CursorSectionAdapter;
import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.text.DateFormat;
import java.util.Date;

final class SMSHistoryAdapter extends CursorSectionAdapter {
    final SMSHistoryActivity activity;

    public SMSHistoryAdapter(SMSHistoryActivity activity, Cursor cursor,String columnName)
	{
		super(cursor,columnName);
		this.activity=activity;
		
	}
	
	public View getView(int position,View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Type 0 is a message row; any other type is treated as a header.
        int currentType=getItemViewType(position);
		
		if(cursor.getCount()>0)
		{
			if(currentType==0)
			{
				if (convertView==null)
                {
                    convertView =activity.getLayoutInflater().inflate(R.layout.sms_history_items, null);
                    holder = new ViewHolder();
                    holder.viewType=currentType;
                    holder.nameView= (TextView) convertView.findViewById(R.id.pcl_name);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.pcl_type);
                    holder.numberView = (TextView) convertView.findViewById(R.id.pcl_number);
                    holder.timeView = (TextView) convertView.findViewById(R.id.pcl_time);
                    holder.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
                    holder.messageView = (TextView) convertView.findViewById(R.id.pcl_duration);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder)convertView.getTag();
                    // A recycled view whose holder was built for the other type gets its child
                    // views looked up again and its type updated.
                    if(holder.viewType != currentType){
                        holder.viewType=currentType;
                        holder.nameView= (TextView) convertView.findViewById(R.id.pcl_name);
                        holder.statusIcon = (ImageView) convertView.findViewById(R.id.pcl_type);
                        holder.numberView = (TextView) convertView.findViewById(R.id.pcl_number);
                        holder.timeView = (TextView) convertView.findViewById(R.id.pcl_time);
                        holder.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
                        holder.messageView = (TextView) convertView.findViewById(R.id.pcl_duration);
                    }
                }

		
        
        Integer offset = sectionOffsets.get(position);
        // Header rows take list positions with no cursor row, so the offset stored for this
        // position is subtracted; for example position 5 with offset 2 reads cursor row 3.
        int dataPosition = position - offset.intValue();

        cursor.moveToPosition(dataPosition);        
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String message = cursor.getString(cursor.getColumnIndex("content"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long type = cursor.getLong(cursor.getColumnIndex("type"));
        
        String callerName = ContactLookup.getContactName(activity, number);
        // With no contact name the number takes the name slot and the number slot shows "Unknown";
        // callerName is still passed on to the listener as is.
        if (callerName != null && !callerName.equals(""))
        {
            holder.nameView.setText(callerName);
            holder.numberView.setText(number);   
        }
        else
        {
        	holder.nameView.setText(number);
        	holder.numberView.setText("Unknown"); 
        }
       
        // Date treats the stored value as milliseconds; only the short time of day is shown in the
        // row.
        holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        
        // Type 0 shows the success icon and type 1 the failure icon; other values set no
        // background.
        if(type==0)
            holder.statusIcon.setBackgroundResource(R.drawable.sms_successful);
        else if(type==1)
            holder.statusIcon.setBackgroundResource(R.drawable.sms_failed);
        Uri uri = ContactLookup.getContactPhotoUri(activity, number);
        if (uri==null)
        {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image); 
        }
        else
        {
            holder.contactImage.setImageURI(uri);
        }
        holder.messageView.setText(message);
        // The row id is kept on the holder so HistoryItemClickListener can read it from the
        // clicked view's tag.
        holder.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                
        // A new listener is set on every bind, so a recycled view opens the message it currently
        // shows.
        convertView.setOnClickListener(new HistoryItemClickListener(this, callerName, number, message, type, date));
			}
			else
			{
				if (convertView==null)
                {
                    convertView =activity.getLayoutInflater().inflate(R.layout.sms_history_header, null);
                    holder = new ViewHolder();
                    holder.viewType=currentType;
                    holder.timeView=(TextView) convertView.findViewById(R.id.pcl_header);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder)convertView.getTag();
                    if(holder.viewType != currentType){
                        holder.viewType=currentType;
                        holder.timeView=(TextView) convertView.findViewById(R.id.pcl_header);
                    }
                }
                // Header text is looked up by the list position itself, not by the cursor
                // position.
                holder.timeView.setText((CharSequence) sectionHeaders.get(Integer.valueOf(position)));
			}
		}
        return convertView;
    }
	
	/**
	 * Returning false makes ListView ask isEnabled for each position instead of treating every row
	 * as clickable.
	 */
	public boolean areAllItemsEnabled()
    {
		return false;
	}
}
