/*
 * Starts or reconnects loader 0 of the given fragment, with no arguments and the fragment itself
 * as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class StartCallHistoryLoadTask implements Runnable {
	final CallHistoryFragment fragment;

	StartCallHistoryLoadTask(CallHistoryFragment callHistoryFragment) {
		this.fragment = callHistoryFragment;
	}

	@Override
	public final void run() {
		this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
	}
}
