/*
 * Dialog click handler that hands the SMS history screen's composeText back to its caller as a
 * successful result and then closes the screen; which is ignored, so every button behaves the
 * same.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.sms.SMSHistoryActivity;

final class SmsLogComposeListener implements DialogInterface.OnClickListener {
    final SMSHistoryActivity activity;

    SmsLogComposeListener(SMSHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Returns the launching intent with the compose text added.
        Intent result = this.activity.getIntent();
        result.putExtra("compose", this.activity.composeText);
        // setResult has to come before finish, or the caller does not receive RESULT_OK with this
        // intent.
        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
    }
}
