package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class DialerCommandReceiver extends BroadcastReceiver
{
  final ITelMobileDialerGUI gui;

  DialerCommandReceiver(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  public final void onReceive(Context context, Intent intent)
  {
    Bundle localBundle = intent.getExtras();
    if (localBundle == null)
      return;
    if (localBundle.containsKey("requesttype"))
    {
      String requestType = localBundle.getString("requesttype");
      if (requestType != null)
      {
        if (requestType.equalsIgnoreCase("signup"))
        {
          this.gui.sipClient.sendRequest(100, null);
        }
        else if (requestType.equalsIgnoreCase("voicecall"))
        {
          this.gui.sipClient.sendRequest(102, null);
        }
        else if (requestType.equalsIgnoreCase("pinverification"))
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
      String number = localBundle.getString("startcall");
      this.gui.setDialedNumber(number);
      this.gui.dialBuffer.setLength(0);
      this.gui.dialBuffer.append(number);
      this.gui.numberView.setText(number);
      Log.d("MobileDialer", "Make Call to: zzz" + this.gui.dialBuffer);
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
      String to1 = localBundle.getString("to1");
      String to2 = localBundle.getString("to2");
      String to3 = localBundle.getString("to3");
      String compose = localBundle.getString("compose");
      this.gui.sipClient.sendSms(to1, compose);
      this.gui.sipClient.sendSms(to2, compose);
      this.gui.sipClient.sendSms(to3, compose);
      return;
    }
    if (localBundle.containsKey("startsms"))
    {
      this.gui.openSmsComposer(localBundle.getString("startsms"));
      return;
    }
    if (localBundle.containsKey("startims"))
    {
      localBundle.getString("startims");
      return;
    }
    if (localBundle.containsKey("exit"))
    {
      this.gui.exitApplication();
      return;
    }
    if (localBundle.containsKey("addcontact"))
    {
      String number = localBundle.getString("addcontact");
      if ((this.gui.sipClient != null) && (this.gui.sipClient.registered))
      {
        this.gui.sipClient.addContact(number);
      }
    }
    else if (localBundle.containsKey("outgoingmessage"))
    {
      String[] message = localBundle.getStringArray("outgoingmessage");
      if (message != null)
      {
        this.gui.sipClient.sendOutgoingMessage(message[0], message[1]);
      }
    }
    else if (localBundle.containsKey("from_call"))
    {
      String command = localBundle.getString("from_call");
      if (command == null)
        return;
      if (command.equalsIgnoreCase("accept"))
      {
        this.gui.onCallPressed();
        return;
      }
      if (command.equalsIgnoreCase("reject"))
      {
        Log.i("DEVLOG", "Call ended");
        this.gui.endCall();
        return;
      }
      if (command.equals("start_bluetooth"))
      {
        this.gui.sipClient.audioController.startBluetooth();
        return;
      }
      if (command.equals("stop_bluetooth"))
      {
        this.gui.sipClient.audioController.stopBluetooth();
        return;
      }
      if (command.equals("start_speaker"))
      {
        this.gui.sipClient.audioController.startSpeaker();
        return;
      }
      if (command.equals("stop_speaker"))
      {
        this.gui.sipClient.audioController.stopSpeaker();
        return;
      }
      if (command.equals("start_mute"))
      {
        this.gui.sipClient.callController.startMute();
        return;
      }
      if (command.equals("stop_mute"))
      {
        this.gui.sipClient.callController.stopMute();
        return;
      }
      if (command.equals("start_sound"))
      {
        this.gui.sipClient.callController.startMute();
        return;
      }
      if (command.equals("stop_sound"))
      {
        this.gui.sipClient.callController.stopMute();
        return;
      }
    }
    else if (localBundle.containsKey("send_dtmf"))
    {
      String dtmf = localBundle.getString("send_dtmf");
      if (dtmf != null)
      {
        char c = dtmf.charAt(0);
        this.gui.sipClient.callController.sendDtmf(c);
      }
    }
  }
}
