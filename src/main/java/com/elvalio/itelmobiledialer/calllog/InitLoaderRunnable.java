package com.elvalio.itelmobiledialer.calllog;

final class InitLoaderRunnable implements Runnable {
    final CallLogFragment fragment;

    InitLoaderRunnable(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Runs on the fragment's handler, after onActivityCreated has returned.
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }

}
