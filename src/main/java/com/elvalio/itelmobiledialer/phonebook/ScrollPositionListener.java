/*
 * Keeps the shared lastX/lastY in step with a scroll gesture. onDown claims the gesture so that
 * scroll events follow.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollPositionListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsListFragment fragment;

	ScrollPositionListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onDown(MotionEvent e) {
		return true;
	}

	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
		// The distance is the previous point minus the current one, so a finger moving down 30 px
		// gives distanceY -30 and lastY grows by 30.
		ContactsListFragment.lastX = ContactsListFragment.lastX - distanceX;
		ContactsListFragment.lastY = ContactsListFragment.lastY - distanceY;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
