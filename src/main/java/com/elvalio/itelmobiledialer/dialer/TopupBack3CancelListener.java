/*
 * Cancel handler for a topup dialog that calls onBack3 with a null view, so onBack3 must not
 * depend on that argument.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TopupBack3CancelListener implements DialogInterface.OnCancelListener {
    final TopupAcitivty activity;

    TopupBack3CancelListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.onBack3(null);
    }
}
