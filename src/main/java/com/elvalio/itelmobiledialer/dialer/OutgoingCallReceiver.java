/*
 * Receiver for outgoing-call broadcasts that, unless interception is off, cancels the native call
 * and hands the number to the app's own call dialogue. The static interceptOutgoingCalls flag lets
 * exactly one call through after it has been cleared. The integratewithdialer setting can turn
 * interception off entirely.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;

final class OutgoingCallReceiver extends BroadcastReceiver
{
  final ITelMobileDialerGUI gui;

  OutgoingCallReceiver(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onReceive(Context context, Intent intent)
  {
    // while the flag is off (the app placed this call itself) one call goes through and the flag is re-armed
    if (!ITelMobileDialerGUI.interceptOutgoingCalls)
    {
      ITelMobileDialerGUI.interceptOutgoingCalls = true;
      return;
    }
    if (this.gui.settings.getInt("integratewithdialer", R.id.integrate_native_yes) == R.id.integrate_native_no)
      return;
    String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    // Clearing the result data stops the system from placing the call natively.
    setResultData(null);
    Intent dialogueIntent = new Intent(context, OutgoingCallDialogue.class);
    dialogueIntent.putExtra("phonenumber", number);
    // The number is copied into the dial buffer before the dialogue starts, so the GUI already
    // holds it when the dialogue opens with request code 9.
    this.gui.dialBuffer.setLength(0);
    this.gui.dialBuffer.append(number);
    dialogueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.gui.startActivityForResult(dialogueIntent, 9);
  }
}
