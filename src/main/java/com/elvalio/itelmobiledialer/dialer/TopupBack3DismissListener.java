/*
 * Cancel handler, as it implements OnCancelListener, that calls onBack3 with a null view when the
 * dialog is cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TopupBack3DismissListener implements DialogInterface.OnCancelListener {
    final TopupAcitivty activity;

    TopupBack3DismissListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.onBack3(null);
    }
}
