package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

/**
 * Touch handler for the side index. It stores each event's coordinates in the shared downX/touchY,
 * shows the pressed background while the finger is down or moving, and calls jumpToSection. On
 * release it hides the hint and restores the normal background. The event then goes to the
 * fragment's gestureDetector, whose result is returned.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
	final ContactsListFragment fragment;

	SideIndexTouchListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onTouch(final View v, final MotionEvent event) {
		ContactsListFragment.downX = event.getX();
		ContactsListFragment.touchY = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			fragment.sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_pressed);
		}

		// Runs for every action, including up, after the coordinates are stored.
		fragment.jumpToSection();

		if (event.getAction() == MotionEvent.ACTION_UP) {
			fragment.sectionHint.setVisibility(View.INVISIBLE);
			fragment.sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
		}

		return fragment.gestureDetector.onTouchEvent(event);
	}
}
