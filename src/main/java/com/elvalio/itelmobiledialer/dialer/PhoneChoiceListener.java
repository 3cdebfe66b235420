/*
 * Click handler for the list of a contact's numbers. which indexes gui.phoneNumberChoices, and
 * every non-digit, plus signs included, is stripped from the chosen entry: "+1 555-0100" becomes
 * "15550100".
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Puts the number picked from a contact's numbers into the dialer, as digits only.
 */
final class PhoneChoiceListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    PhoneChoiceListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The title is already removed from phoneNumberChoices, so "which" lines up with it.
        gui.setDialedNumber(((String) gui.phoneNumberChoices.get(which)).replaceAll("\\D", ""));
    }
}
