/*
 * The constructor walks the whole cursor once and records which positions are headers and how many
 * headers lie above each row. getItem, getItemViewType and isEnabled then answer from those two
 * maps without reading the dates again. Subclasses supply the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * List adapter over a cursor sorted by a date column (epoch ms), with a header row ("dd, MMM
 * yyyy") in front of each day's rows. View type 0 is a cursor row, 1 a header. Dates D1 10:00,
 * D1 09:00, D2 give positions 0 header D1, 1, 2, 3 header D2, 4.
 */
public abstract class CursorSectionAdapter extends BaseAdapter {
	protected Cursor cursor;
	/** Position of a cursor row to the number of headers above it: {1:1, 2:1, 4:2} above. */
	protected HashMap<Integer, Integer> sectionOffsets = new HashMap<Integer, Integer>();
	/** Position of a header to its text. */
	protected HashMap<Integer, String> sectionHeaders = new HashMap<Integer, String>();
	private int count = 0;

	public CursorSectionAdapter(Cursor cursor, String columnName) {
		this.cursor = cursor;
		// A null cursor leaves count at 0, so the list shows nothing.
		if (cursor == null)
			return;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		int column = cursor.getColumnIndex(columnName);
		String section = null;
		// Rows must be grouped by day: the order D1, D2, D1 gives two separate D1 headers.
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			// The day is formatted in the default time zone and locale, so rows near midnight fall
			// under the local day.
			String day = dateFormat.format(new Date(cursor.getLong(column)));
			if (!day.equals(section)) {
				section = day;
				sectionHeaders.put(count++, day);
			}
			sectionOffsets.put(count++, sectionHeaders.size());
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (sectionHeaders.containsKey(position))
			return sectionHeaders.get(position);
		// In the class example, position 4 has offset 2, so cursor row 2 is selected and the
		// cursor itself is returned.
		cursor.moveToPosition(position - sectionOffsets.get(position));
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeaders.containsKey(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return !sectionHeaders.containsKey(position);
	}
}
