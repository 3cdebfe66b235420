/*
 * Side index bar for a list. buildSideIndex turns a sorted cursor into sections, each a label plus
 * its first and last row, and loadSideIndex draws as many of those labels as the view's height
 * allows. The list is kept in indexItems and redrawn from onSizeChanged, because the number of
 * label slots depends on the height.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.phonebook.ContactsListFragment;

import java.util.ArrayList;

public class CustomLinearLayout extends LinearLayout {

	private volatile int measuredWidth = 0, measuredHeight = 0;
	private Handler handler = null;
	/**
	 * Each element is an Object[] of label, start row and end row.
	 */
	private ArrayList indexItems = new ArrayList();

	public CustomLinearLayout(Context ctx) {
		super(ctx);
	}

	public CustomLinearLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

    /**
     * Scans the column in order and opens a section whenever the first letter changes, ignoring
     * case; any value starting with a non-letter goes into "#". Each value must be non-null and
     * non-empty, as substring(0, 1) throws otherwise. For Amy, Bob, Ben, Cat it yields A rows 0 to
     * 0, B rows 1 to 2 and C rows 3 to 3; an empty cursor yields an empty list.
     */
    public static ArrayList buildSideIndex(Cursor cursor, String columnName) {
        ArrayList arrayList = new ArrayList();
        String currentSection = "";
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(columnName);
        Log.d("column Index",String.valueOf(columnIndex));
        int row = 0;
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                String section = cursor.getString(columnIndex);
                section = section.substring(0, 1);
                if (!Character.isLetter(section.charAt(0))) {
                    if (!"#".equalsIgnoreCase(currentSection)) {
                        arrayList.add(new Object[] { currentSection.toUpperCase(), count - 1, row - 1 });
                        currentSection = "#";
                        count = row + 1;
                    }
                } else {
                    if (!section.equalsIgnoreCase(currentSection)) {

                        arrayList.add(new Object[] { currentSection.toUpperCase(), Integer.valueOf(count - 1), Integer.valueOf(row - 1) });
                        count = row + 1;
                        currentSection = section;
                    }
                }
                row = row + 1;
            } while (cursor.moveToNext());
        }
        arrayList.add(new Object[] { currentSection.toUpperCase(), Integer.valueOf(count - 1), Integer.valueOf(cursor.getCount() - 1) });
        if (arrayList.size() > 0) {
            // Drops the placeholder entry that was added when the first row opened its section.
            arrayList.remove(0);
        }

        return arrayList;
    }

    public final void loadSideIndex(ArrayList arrayList) {
        Log.v("In method", "Load Side Index");
        int currentHeight = getHeight();
        Log.d("Side Index Height", String.valueOf(currentHeight));
        // dynamically creating indexList for Side Index
        int maxLabels = 0;
        // Before layout the height is 0, and nothing is stored or drawn.
        if (currentHeight > 0) {
            indexItems = arrayList;
            removeAllViews();
            Log.d("Index List Size", "" + arrayList.size());
            int indexListSize = arrayList.size();
            Log.d("Index List Size", "Index List Size : " + indexListSize);
            if (indexListSize > 0) {
                // Each label gets about 25 px, with at least one slot. For example, a height of 500
                // gives 20 slots.
                maxLabels = Math.max(1, (int) Math.floor(this.getHeight() / 25));

                int count = indexListSize;
                // Halves count until the labels fit; count stays at least 1 because maxLabels is
                // at least 1. With 26 sections and 20 slots, count becomes 13, and the integer
                // step 26 / 13 = 2 draws entries 0, 2, ..., 24.
                while (count > maxLabels) {
                    count = count / 2;
                }
                double incrementValue = indexListSize / count;

                for (double i = 1; i <= indexListSize; i = i + incrementValue) {
                    Object[] entry = (Object[]) arrayList.get((int) i - 1);
                    String currentIndex = entry[0].toString();

                    TextView textView = new TextView(getContext());
                    textView.setText(currentIndex);
                    textView.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(15);
                    LayoutParams params = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1);
                    textView.setLayoutParams(params);
                    addView(textView);
                }
            }
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// getHeight already reports the new size here, so the stored list is redrawn to fit it.
		loadSideIndex(indexItems);
		ContactsListFragment.reloadNeeded = true;
		super.onSizeChanged(w, h, oldw, oldh);

	}

	
}
