/*
 * Cancel handler for a topup dialog that calls onBack2 with a null view, so onBack2 must not
 * depend on that argument.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TopupBack2CancelListener implements DialogInterface.OnCancelListener {
    final TopupAcitivty activity;

    TopupBack2CancelListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.onBack2(null);
    }
}
