/*
 * Dialog button handler that only dismisses the tip dialog and leaves the show_tip setting as it
 * was.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class TipOkListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    TipOkListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
