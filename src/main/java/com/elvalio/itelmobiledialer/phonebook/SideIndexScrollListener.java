/*
 * Gesture callback for dragging along the side index. Each scroll shifts the shared downX/touchY
 * by the scroll distance and calls jumpToSection while both values stay non-negative. If either
 * event is an up action, the section hint is hidden.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class SideIndexScrollListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsListFragment fragment;

	SideIndexScrollListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onDown(MotionEvent e) {
		return true;
	}

	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
		ContactsListFragment.downX = ContactsListFragment.downX - distanceX;
		ContactsListFragment.touchY = ContactsListFragment.touchY - distanceY;

		// A drag past the left or top edge makes a coordinate negative, and then no jump happens.
		if (ContactsListFragment.downX >= 0 && ContactsListFragment.touchY >= 0) {
			fragment.jumpToSection();
		}

		if (e1.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_UP) {
			fragment.sectionHint.setVisibility(View.INVISIBLE);
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
