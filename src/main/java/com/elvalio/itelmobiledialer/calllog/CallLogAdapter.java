/*
 * Turns rows of a call-log cursor (columns date, number, duration and type) into list rows grouped
 * under day headers. newView inflates a row and stores its child views in a holder tag. bindView
 * fills that holder from the cursor's current row and decides whether to show a header by looking
 * at the previous row. The contact name and photo are not fetched inline: bindView posts lookup
 * runnables to the fragment's handler, and those runnables read and fill the adapter's two caches.
 * Click and long-click listeners are rebuilt on every bind so they carry that row's number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
    final CallLogFragment fragment;
    /**
     * Both maps are keyed by phone number and filled by the lookup runnables, photos as Bitmap and
     * names as String; a null result is stored too, so a number with no contact is looked up only
     * once.
     */
    HashMap photoCache = new HashMap();
    HashMap nameCache = new HashMap();

    public CallLogAdapter(CallLogFragment fragment) {
        // Starts with no cursor and no auto-requery; the fragment supplies cursors later through
        // swapCursor.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    /**
     * Moves the cursor back one row to compare calendar days, then restores it. At position 0,
     * moveToPosition(-1) fails, previousDate stays empty and a header is shown. Rows at 10:00 and
     * 08:00 on the same day give equal strings, so only the first of them gets a header.
     */
    private static boolean needsDateHeader(Cursor c) {
        int position = c.getPosition();

        DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

        String currentDate = dateFormat.format(c.getLong(c.getColumnIndex("date")));
        String previousDate = "";
        if (c.moveToPosition(position - 1)) {
            previousDate = dateFormat.format(c.getLong(c.getColumnIndex("date")));
        }
        // Restoring the position matters because bindView reads the remaining columns from the
        // cursor after this call.
        c.moveToPosition(position);
        if (previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate)) return true;
        return false;
    }

    @Override
    public final View newView(Context ctx, Cursor c, ViewGroup parent) {
        AltCallLogViewHolder holder = new AltCallLogViewHolder();
        View view = this.fragment.getLayoutInflater(null).inflate(R.layout.phone_calllog_items, null);
        holder.showHeader = needsDateHeader(c);
        holder.headerView = (TextView) view.findViewById(R.id.header);
        holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeView = (TextView) view.findViewById(R.id.pcl_time);
        holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
        holder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.item_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context ctx, Cursor c) {

        if (null != c) {
            // Recomputed on every bind because a recycled view may last have shown a row with a
            // different header need.
            boolean showHeader = needsDateHeader(c);
            AltCallLogViewHolder holder = (AltCallLogViewHolder) view.getTag();
            holder.showHeader = showHeader;
            // The placeholder is set first so a recycled row does not show the previous contact's
            // photo until the posted lookup runs.
            holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
            if (holder.showHeader) {
                holder.headerView.setVisibility(View.VISIBLE);
                DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

                long dateMs = c.getLong(c
                        .getColumnIndex("date"));
                String dateStr = dateFormat
                        .format(new Date(dateMs));
                String todayDateStr = dateFormat.format(new Date());
                String yesterdayDateStr = dateFormat.format(new Date(
                        System.currentTimeMillis() - 24 * 60 * 60 * 1000));
                if (dateStr.equals(todayDateStr))
                    dateStr = "Today";
                else if (dateStr.equals(yesterdayDateStr))
                    dateStr = "Yesterday";

                holder.headerView.setText(dateStr);
            } else {

                holder.headerView.setVisibility(View.GONE);
            }
            final String number = c.getString(c.getColumnIndex("number"));
            String durationStr = c.getString(c.getColumnIndex("duration"));
            int type = c.getInt(c.getColumnIndex("type"));
            long date = c.getLong(c.getColumnIndex("date"));
            final DateFormat sdf = DateFormat
                    .getTimeInstance(DateFormat.SHORT);
            holder.timeView.setText(sdf.format(new Date(date)));
            // Call types as stored in the dialer's own call log
            if (type == 1) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            } else if (type == 3) {
                holder.typeIcon
                        .setBackgroundResource(R.drawable.outgoing_callthrough);
            }

            fragment.handler.post(new NameLookupRunnable(this, number, holder));
            fragment.handler.post(new PhotoLookupRunnable(this, number, holder));
            holder.durationView.setText(TimeUtil.formatDuration(Long
                    .parseLong(durationStr)));
            holder.contentLayout.setOnClickListener(new DialOnClickListener(this, number));
            holder.contentLayout.setOnLongClickListener(new VibrateOnLongClickListener(this));
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
