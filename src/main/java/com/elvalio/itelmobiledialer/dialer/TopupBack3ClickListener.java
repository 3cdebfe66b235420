/*
 * Click handler for a topup dialog that calls onBack3 with a null view for any button, since which
 * is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TopupBack3ClickListener implements DialogInterface.OnClickListener {
    final TopupAcitivty activity;

    TopupBack3ClickListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onBack3(null);
    }
}
