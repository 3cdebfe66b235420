/*
 * Click handler for the operator code dialog's OK button. It reads the code from the dialog's
 * EditText, stores it under op_code in the dialer's settings, and then dials again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the entered operator code and starts the client again, which now finds the code set.
 */
final class OperatorCodeOkListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;
    private final EditText opCodeBox;

    OperatorCodeOkListener(ITelMobileDialerGUI gui, EditText opCodeBox) {
        this.gui = gui;
        this.opCodeBox = opCodeBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit, unlike apply, writes before returning, so the dialCurrentNumber call that
        // follows already sees the new op_code.
        gui.settings.edit().putString("op_code", opCodeBox.getText().toString()).commit();
        gui.dialCurrentNumber();
    }
}
