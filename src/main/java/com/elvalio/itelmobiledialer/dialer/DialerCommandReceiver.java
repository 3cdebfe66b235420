package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class DialerCommandReceiver extends BroadcastReceiver
{
  final ITelMobileDialerGUI gui;

  DialerCommandReceiver(ITelMobileDialerGUI paramITelMobileDialerGUI)
  {
    this.gui = paramITelMobileDialerGUI;
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    Bundle localBundle = paramIntent.getExtras();
    if (localBundle == null)
      return;
    if (localBundle.containsKey("requesttype"))
    {
      String str1 = localBundle.getString("requesttype");
      if (str1 != null)
      {
        if (str1.equalsIgnoreCase("signup"))
        {
          this.gui.sipClient.sendRequest(100, null);
        }
        else if (str1.equalsIgnoreCase("voicecall"))
        {
          this.gui.sipClient.sendRequest(102, null);
        }
        else if (str1.equalsIgnoreCase("pinverification"))
        {
          this.gui.sipClient.sendRequest(101, this.gui.settings.getString("PIN", ""));
        }
      }
      return;
    }
    if (localBundle.containsKey("shownumber"))
    {
      this.gui.setDialedNumber(localBundle.getString("shownumber"));
      return;
    }
    if (localBundle.containsKey("startcall"))
    {
      String str2 = localBundle.getString("startcall");
      this.gui.setDialedNumber(str2);
      StringBuilder localStringBuilder2 = this.gui.dialBuffer;
      localStringBuilder2.setLength(0);
      this.gui.dialBuffer.append(str2);
      this.gui.numberView.setText(str2);
      StringBuilder localStringBuilder3 = new StringBuilder("Make Call to: zzz").append(this.gui.dialBuffer);
      String str3 = String.valueOf(localStringBuilder3);
      Log.d("MobileDialer", str3);
      this.gui.onCallPressed();
      return;
    }
    if (localBundle.containsKey("acceptcall"))
    {
      this.gui.onCallPressed();
      this.gui.setDisplayStatus("Connected");
      return;
    }
    if (localBundle.containsKey("rejectcall"))
    {
      this.gui.endCall();
      return;
    }
    if (localBundle.containsKey("sendsms"))
    {
      String str4 = localBundle.getString("to1");
      String str5 = localBundle.getString("to2");
      String str6 = localBundle.getString("to3");
      String str7 = localBundle.getString("compose");
      this.gui.sipClient.sendSms(str4, str7);
      this.gui.sipClient.sendSms(str5, str7);
      this.gui.sipClient.sendSms(str6, str7);
      return;
    }
    if (localBundle.containsKey("startsms"))
    {
      String str9 = localBundle.getString("startsms");
      ITelMobileDialerGUI localITelMobileDialerGUI3 = this.gui;
      localITelMobileDialerGUI3.openSmsComposer(str9);
      return;
    }
    if (localBundle.containsKey("startims"))
    {
      localBundle.getString("startims");
      ITelMobileDialerGUI localITelMobileDialerGUI2 = this.gui;
      return;
    }
    if (localBundle.containsKey("exit"))
    {
      ITelMobileDialerGUI localITelMobileDialerGUI1 = this.gui;
      localITelMobileDialerGUI1.exitApplication();
      return;
    }
    if (localBundle.containsKey("addcontact"))
    {
      String str8 = localBundle.getString("addcontact");
      if ((this.gui.sipClient != null) && (this.gui.sipClient.registered))
      {
        this.gui.sipClient.addContact(str8);
      }
    }
    else if (localBundle.containsKey("outgoingmessage"))
    {
      String[] arrayOfString = localBundle.getStringArray("outgoingmessage");
      if (arrayOfString != null)
      {
        this.gui.sipClient.sendOutgoingMessage(arrayOfString[0], arrayOfString[1]);
      }
    }
    else if (localBundle.containsKey("from_call"))
    {
      String str10 = localBundle.getString("from_call");
      if (str10 == null)
        return;
      if (str10.equalsIgnoreCase("accept"))
      {
        this.gui.onCallPressed();
        return;
      }
      if (str10.equalsIgnoreCase("reject"))
      {
        Log.i("DEVLOG", "Call ended");
        this.gui.endCall();
        return;
      }
      if (str10.equals("start_bluetooth"))
      {
        this.gui.sipClient.audioController.startBluetooth();
        return;
      }
      if (str10.equals("stop_bluetooth"))
      {
        this.gui.sipClient.audioController.stopBluetooth();
        return;
      }
      if (str10.equals("start_speaker"))
      {
        this.gui.sipClient.audioController.startSpeaker();
        return;
      }
      if (str10.equals("stop_speaker"))
      {
        this.gui.sipClient.audioController.stopSpeaker();
        return;
      }
      if (str10.equals("start_mute"))
      {
        this.gui.sipClient.callController.startMute();
        return;
      }
      if (str10.equals("stop_mute"))
      {
        this.gui.sipClient.callController.stopMute();
        return;
      }
      if (str10.equals("start_sound"))
      {
        this.gui.sipClient.callController.startMute();
        return;
      }
      if (str10.equals("stop_sound"))
      {
        this.gui.sipClient.callController.stopMute();
        return;
      }
    }
    else if (localBundle.containsKey("send_dtmf"))
    {
      String str11 = localBundle.getString("send_dtmf");
      if (str11 != null)
      {
        char c = str11.charAt(0);
        this.gui.sipClient.callController.sendDtmf(c);
      }
    }
  }
}
