/*
 * Dialog click handler on the new-SMS screen that takes the entry of phoneList chosen by the
 * dialog's which index, keeps only its digits and appends the result as a recipient.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.sms.NewSMSActivity;

final class SmsNumberClickListener implements DialogInterface.OnClickListener {
    final NewSMSActivity activity;
    private final int position;

    SmsNumberClickListener(NewSMSActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes phoneList, and every non-digit is stripped, e.g. "+44 20-7946" becomes
        // "44207946".
        activity.appendRecipient(((String) activity.phoneList.get(which)).replaceAll("\\D", ""));
    }
}
