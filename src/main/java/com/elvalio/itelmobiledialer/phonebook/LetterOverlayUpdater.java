package com.elvalio.itelmobiledialer.phonebook;

/**
 * A Runnable that puts a fixed text into the fragment's sectionHint view when run, so the update
 * can be posted instead of done inline.
 */
final class LetterOverlayUpdater implements Runnable {
	final ContactsListFragment fragment;
	private final String text;

	LetterOverlayUpdater(ContactsListFragment fragment, final String text) {
		this.fragment = fragment;
		this.text = text;
	}

	public final void run() {
		fragment.sectionHint.setText(text);
	}
}
