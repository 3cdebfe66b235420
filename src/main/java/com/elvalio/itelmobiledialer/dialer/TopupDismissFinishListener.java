/*
 * Cancel handler that finishes the topup activity without setting a result or stopping any running
 * task.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TopupDismissFinishListener implements DialogInterface.OnCancelListener {
    final TopupAcitivty activity;

    TopupDismissFinishListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
