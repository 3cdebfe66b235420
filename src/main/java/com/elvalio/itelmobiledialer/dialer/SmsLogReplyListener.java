/*
 * Dialog click handler that returns replyNumber from the SMS history screen to the activity that
 * started it and then closes the screen; which is unused, so any button gives the same result.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.sms.SMSHistoryActivity;

final class SmsLogReplyListener implements DialogInterface.OnClickListener {
    final SMSHistoryActivity activity;

    SmsLogReplyListener(SMSHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Returns the launching intent with the reply number under "to1".
        Intent result = this.activity.getIntent();
        result.putExtra("to1", this.activity.replyNumber);
        // Because the launching intent is reused, extras the caller originally sent come back
        // along with the reply number.
        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
    }
}
