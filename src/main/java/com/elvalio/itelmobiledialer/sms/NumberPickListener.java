/*
 * Handles a pick in the multi-number dialog: the chosen position indexes the activity's phoneList,
 * non-digits are stripped, so "+1 (555) 01" becomes "155501", and the result is appended as a
 * recipient.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.DialogInterface;

final class NumberPickListener implements DialogInterface.OnClickListener {
    private final int index;
    final NewSMSActivity activity;

    NumberPickListener(NewSMSActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = ((String) activity.phoneList.get(which)).replaceAll("\\D", "");
        activity.appendRecipient(number);
    }
}
