/*
 * Fills the rows of VoipCallHistoryFragment's list from a call-log cursor. newView inflates a row
 * and tags it with a CallLogRowHolder; bindView fills that holder, showing a day header only where
 * a row's day differs from the row above. Name and photo come from VoipContactNameLoadTask and
 * VoipContactPhotoLoadTask, posted to the fragment's handler; they share this adapter's caches
 * keyed by phone number.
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

final class VoipCallLogAdapter extends android.support.v4.widget.CursorAdapter {
	final VoipCallHistoryFragment fragment;

	/**
	 * Maps a number to its photo; a null entry records a lookup that found no photo.
	 */
	HashMap photoCache = new HashMap();

	/**
	 * Maps a number to its contact name, or to null.
	 */
	HashMap nameCache = new HashMap();

	public VoipCallLogAdapter(VoipCallHistoryFragment callHistoryFragment) {
		super(callHistoryFragment.getActivity(), null, false);
		this.fragment = callHistoryFragment;
	}

	/**
	 * Compares the day string of this row with that of the row before: two rows formatting to the
	 * same day give false; at row 0, moveToPosition(-1) fails, previousDate stays empty and the
	 * result is true.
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
		// Puts the cursor back on the row bindView is reading.
		cursor.moveToPosition(oldPosition);
		return (previousDate.equalsIgnoreCase(""))
				|| (!currentDate.equalsIgnoreCase(previousDate));
	}

	@Override
	public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		CallLogRowHolder holder = new CallLogRowHolder();

		View view = this.fragment.getLayoutInflater(null).inflate(
				R.layout.phone_calllog_items, null);
		holder.showHeader = isFirstInDateGroup(cursor);
		holder.headerView = ((TextView) view
				.findViewById(R.id.header));
		holder.nameView = ((TextView) view
				.findViewById(R.id.pcl_name));
		holder.typeIcon = ((ImageView) view
				.findViewById(R.id.pcl_type));
		holder.numberView = ((TextView) view
				.findViewById(R.id.pcl_number));
		holder.timeView = ((TextView) view
				.findViewById(R.id.pcl_time));
		holder.photoView = ((ImageView) view
				.findViewById(R.id.contact_image));
		holder.durationView = ((TextView) view
				.findViewById(R.id.pcl_duration));

		holder.contentLayout = ((LinearLayout) view
				.findViewById(R.id.item_content));

		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context ctx, Cursor cursor) {
		if (cursor == null)
			return;

		// Recomputed on each bind, since a recycled row may have been made for another position.
		boolean showHeader = isFirstInDateGroup(cursor);
		CallLogRowHolder holder = (CallLogRowHolder) view.getTag();
		holder.showHeader = showHeader;

		// Sets the placeholder first, so a recycled row never shows a stale photo before the photo
		// task runs.
		holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		if (holder.showHeader) {

			holder.headerView.setVisibility(View.VISIBLE);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String callDate = dateFormat.format(new Date(cursor
					.getLong(cursor.getColumnIndex("date"))));

			String currentDate = dateFormat.format(new Date());
			// 86400000 ms is 24 hours, so a call whose day string matches this one is labelled
			// Yesterday.
			String previousDate = dateFormat.format(new Date(System
					.currentTimeMillis() - 86400000L));

			if (callDate.equals(currentDate)) {
				callDate = "Today";
			} else if (callDate.equals(previousDate)) {
				callDate = "Yesterday";
			}

			holder.headerView.setText(callDate);

		} else {
			holder.headerView.setVisibility(View.GONE);
		}

		String phoneno = cursor.getString(cursor
				.getColumnIndex("number"));
		String duration = cursor.getString(cursor
				.getColumnIndex("duration"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		long startTime = cursor.getLong(cursor.getColumnIndex("date"));
		// The SHORT style shows only the time of day.
		holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(startTime)));

		// Codes 1, 0, 2 and 3 select the incoming, outgoing, missed and callthrough icons; other
		// codes keep the recycled view's previous background.
		if (type == 1) {
			holder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_incoming);
		} else if (type == 0) {
			holder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		} else if (type == 2) {
			holder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_missed);
		} else if (type == 3) {
			holder.typeIcon
					.setBackgroundResource(R.drawable.outgoing_callthrough);
		}

		// Queued on the main-thread handler; both tasks later write into this holder.
		fragment.handler.post(new VoipContactNameLoadTask(this, phoneno,
				holder));
		fragment.handler.post(new VoipContactPhotoLoadTask(this, phoneno,
				holder));

		// The duration text must parse as a long before it is formatted.
		holder.durationView.setText(TimeUtil.formatDuration(Long.parseLong(duration)));

		holder.contentLayout.setOnClickListener(new DialNumberClickListener(
				this, phoneno));
		holder.contentLayout
				.setOnLongClickListener(new VoipCallLogVibrateListener(this));
		return;
	}

	/**
	 * Not every row counts as enabled, so ListView checks isEnabled for each position.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
}
