/*
 * Fills the rows of CallHistoryFragment's list from a call-log cursor. newView inflates a row and
 * tags it with a CallLogViewHolder; bindView fills that holder from the current row and shows a
 * day header only where the day changes from the row above. Name and photo lookups are posted as
 * tasks to the fragment's handler, and those tasks read and fill this adapter's caches keyed by
 * phone number.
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

final class CallHistoryAdapter extends android.support.v4.widget.CursorAdapter {
	final CallHistoryFragment fragment;
	/**
	 * Maps a number to its photo; a null value is stored when a lookup finds nothing.
	 */
	HashMap photoCache = new HashMap();

	/**
	 * Maps a number to its contact name, filled by ContactNameLoadTask.
	 */
	HashMap nameCache = new HashMap();

	public CallHistoryAdapter(CallHistoryFragment callHistoryFragment) {
		super(callHistoryFragment.getActivity(), null, false);

		this.fragment = callHistoryFragment;
	}

	/**
	 * Formats this row's date and the previous row's date as day strings and compares them: if
	 * rows 4 and 5 give the same string it returns false; at row 0, moveToPosition(-1) fails,
	 * previousDate stays empty and it returns true.
	 */
	private static boolean isFirstInDateGroup(Cursor cursor) {
		int oldPosition = cursor.getPosition();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		String currentDate = dateFormat.format(Long.valueOf(cursor
				.getLong(cursor.getColumnIndex("date"))));
		String previousDate = "";
		if (cursor.moveToPosition(oldPosition - 1))
			previousDate = dateFormat.format(Long.valueOf(cursor
					.getLong(cursor.getColumnIndex("date"))));
		// Moves back so the caller's later column reads hit the row being bound.
		cursor.moveToPosition(oldPosition);
		return (previousDate.equalsIgnoreCase(""))
				|| (!currentDate.equalsIgnoreCase(previousDate));
	}

	@Override
	public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		CallLogViewHolder holder = new CallLogViewHolder();
		View view = this.fragment.getLayoutInflater(null).inflate(R.layout.phone_calllog_items,
				null);
		holder.showHeader = isFirstInDateGroup(cursor);
		holder.headerView = ((TextView) view.findViewById(R.id.header));
		holder.nameView = ((TextView) view.findViewById(R.id.pcl_name));
		holder.typeIcon = ((ImageView) view.findViewById(R.id.pcl_type));
		holder.numberView = ((TextView) view.findViewById(R.id.pcl_number));
		holder.timeView = ((TextView) view.findViewById(R.id.pcl_time));
		holder.photoView = ((ImageView) view.findViewById(R.id.contact_image));
		holder.durationView = ((TextView) view.findViewById(R.id.pcl_duration));
		holder.contentLayout = ((LinearLayout) view
				.findViewById(R.id.item_content));
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context ctx, Cursor cursor) {
		if (cursor == null)
			return;

		// Recomputed here because a row view made by newView is reused for other positions, so its
		// earlier flag may be stale.
		boolean showHeader = isFirstInDateGroup(cursor);
		CallLogViewHolder viewHolder = (CallLogViewHolder) view.getTag();
		viewHolder.showHeader = showHeader;

		// Sets the placeholder first, so a reused row does not keep the previous contact's photo
		// until the photo task runs.
		viewHolder.photoView
				.setImageResource(R.drawable.pic_phonebook_no_image);
		if (viewHolder.showHeader) {
			viewHolder.headerView.setVisibility(View.VISIBLE);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String callDate = dateFormat.format(new Date(cursor.getLong(cursor
					.getColumnIndex("date"))));

			String currentDate = dateFormat.format(new Date());
			// 86400000 ms is one day, so this yields yesterday's day string.
			String previousDate = dateFormat.format(new Date(System
					.currentTimeMillis() - 86400000L));

			if (callDate.equals(currentDate)) {
				callDate = "Today";
			} else if (callDate.equals(previousDate)) {
				callDate = "Yesterday";
			}

			viewHolder.headerView.setText(callDate);
		} else {
			viewHolder.headerView.setVisibility(View.GONE);
		}

		String phoneno = cursor.getString(cursor.getColumnIndex("number"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		long startTime = cursor.getLong(cursor.getColumnIndex("date"));
		// The SHORT style gives the time of day only.
		viewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(startTime)));

		// Codes 1, 0, 2 and 3 select the incoming, outgoing, missed and callthrough icons; any
		// other code leaves whatever background the reused view had.
		if (type == 1) {
			viewHolder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_incoming);
		} else if (type == 0) {
			viewHolder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		} else if (type == 2) {
			viewHolder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_missed);
		} else if (type == 3) {
			viewHolder.typeIcon
					.setBackgroundResource(R.drawable.outgoing_callthrough);
		}

		// Queued rather than run now; both tasks later write into this same holder.
		fragment.handler.post(new ContactNameLoadTask(this, phoneno, viewHolder));
		fragment.handler.post(new ContactPhotoLoadTask(this, phoneno, viewHolder));
		// The duration column is read as text and must parse as a long here.
		viewHolder.durationView.setText(TimeUtil.formatDuration(Long.parseLong(duration)));

		viewHolder.contentLayout.setOnClickListener(new CallHistoryDialListener(this, phoneno));
		viewHolder.contentLayout.setOnLongClickListener(new CallHistoryVibrateListener(this));
	}

	/**
	 * Tells ListView that not every row is enabled, so it asks isEnabled for each position.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
}
