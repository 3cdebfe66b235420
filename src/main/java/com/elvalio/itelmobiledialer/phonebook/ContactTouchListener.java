/*
 * Stores each touch on a contact row in the fragment's shared static lastX/lastY. Returning false
 * leaves the event unconsumed, so the row's click still fires.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

final class ContactTouchListener implements View.OnTouchListener {
	final ContactsAdapter adapter;

	ContactTouchListener(ContactsAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		ContactsListFragment.lastX = event.getX();
		ContactsListFragment.lastY = event.getY();
		return false;
	}
}
