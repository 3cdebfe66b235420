/*
 * Cancel handler that abandons the topup flow: it sets RESULT_CANCELED, stops any running
 * countryTask and finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.DialogInterface;

final class TopupCancelFinishListener implements DialogInterface.OnCancelListener {
    final TopupAcitivty activity;

    TopupCancelFinishListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A running country fetch is cancelled with interruption before the activity finishes.
        this.activity.setResult(Activity.RESULT_CANCELED);
        // countryTask is null when no fetch was started, which is why it is checked first.
        if (this.activity.countryTask != null) {
            this.activity.countryTask.cancel(true);
        }
        this.activity.finish();
    }
}
