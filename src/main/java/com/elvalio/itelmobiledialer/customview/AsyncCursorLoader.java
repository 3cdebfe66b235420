/*
 * Subclasses run their query in loadInBackground and call registerCursorObserver on the result.
 * From then on this class owns the cursor: deliverResult swaps in each new cursor and closes the
 * old one, onCanceled closes results nobody takes, and onReset closes the kept one.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader of a cursor that subclasses query in loadInBackground. It keeps the last cursor, closes
 * the one it replaces, and loads again when the uri given to registerCursorObserver is notified.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Cursor> {
	/**
	 * A single observer for the loader's lifetime. A ForceLoadContentObserver calls
	 * onContentChanged, which reloads while the loader is started and otherwise marks a change for
	 * takeContentChanged.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private Cursor cursor;

	public AsyncCursorLoader(Context context) {
		super(context);
	}

	/**
	 * A change notified on uri (DialerDatabase notifies its table uris after each write) reloads
	 * this loader.
	 */
	protected final void registerCursorObserver(Cursor cursor, Uri uri) {
		cursor.registerContentObserver(observer);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// After a reset nobody receives results, so a late cursor is closed instead of being kept.
		if (isReset()) {
			if (cursor != null)
				cursor.close();
			return;
		}
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (isStarted())
			super.deliverResult(cursor);
		// The old cursor is closed only after the new one has been delivered, so the UI never
		// holds a closed cursor; the identity test stops a redelivery of the same cursor from
		// closing it.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
			oldCursor.close();
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null)
			deliverResult(cursor);
		// The cached cursor is shown at once. A change seen while stopped, or having no cursor
		// yet, still triggers a fresh load.
		if (takeContentChanged() || cursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Cancels any running load before the kept cursor is closed; a load that finishes later is
		// closed by the reset check in deliverResult.
		onStopLoading();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}
}
