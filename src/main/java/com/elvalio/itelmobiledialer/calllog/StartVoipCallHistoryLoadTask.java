/*
 * Run from the handler of a VoipCallHistoryFragment, it starts that fragment's loader 0, with the
 * fragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class StartVoipCallHistoryLoadTask implements Runnable {
	final VoipCallHistoryFragment fragment;

	StartVoipCallHistoryLoadTask(VoipCallHistoryFragment callHistoryFragment) {
		this.fragment = callHistoryFragment;
	}

	@Override
	public final void run() {
		this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
	}
}
