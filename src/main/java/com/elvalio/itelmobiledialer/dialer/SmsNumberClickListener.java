package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SmsNumberClickListener implements DialogInterface.OnClickListener {
    final SmsActivity activity;
    private final int position;

    SmsNumberClickListener(SmsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes numberList, and every non-digit is stripped, e.g. "+44 20-7946" becomes
        // "44207946".
        activity.handleNumberSelected(activity.numberList.get(which).replaceAll("\\D", ""), this.position);
    }
}
