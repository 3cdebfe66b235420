package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;

final class OutgoingCallReceiver extends BroadcastReceiver
{
  final ITelMobileDialerGUI gui;

  OutgoingCallReceiver(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // while the flag is off (the app placed this call itself) one call goes through and the flag is re-armed
    if (!ITelMobileDialerGUI.dialerVisible)
    {
      ITelMobileDialerGUI.dialerVisible = true;
      return;
    }
    int i = this.gui.settings.getInt("integratewithdialer", R.id.integrate_native_yes);
    if (i == R.id.integrate_native_no)
      return;
    String str1 = paramIntent.getStringExtra("android.intent.extra.PHONE_NUMBER");
    setResultData(null);
    Intent localIntent1 = new Intent(paramContext, OutgoingCallDialogue.class);
    localIntent1.putExtra("phonenumber", str1);
    StringBuilder localStringBuilder = this.gui.dialBuffer;
    localStringBuilder.setLength(0);
    this.gui.dialBuffer.append(str1);
    localIntent1.setFlags(268435456);
    this.gui.startActivityForResult(localIntent1, 9);
  }
}
