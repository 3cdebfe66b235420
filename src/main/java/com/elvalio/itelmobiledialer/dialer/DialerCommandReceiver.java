/*
 * Broadcast receiver that turns intent extras into actions on the dialer GUI and its SIP client.
 * onReceive checks keys in a fixed order and acts only on the first one present, so an intent
 * carrying both shownumber and startcall only sets the shown number. Signup, voice call and PIN
 * requests go to sipClient.sendRequest with codes 100 to 102. Call answering and hang-up go to the
 * GUI's onCallPressed and endCall, and audio, mute and DTMF commands go to the client's audio and
 * call controllers.
 */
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
    Bundle extras = intent.getExtras();
    // Intents without extras carry no command and are ignored.
    if (extras == null)
      return;
    // A requesttype key always ends handling here, even when its value is null or matches none of
    // the three types.
    if (extras.containsKey("requesttype"))
    {
      String requestType = extras.getString("requesttype");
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
          // PIN verification sends the stored PIN setting, or the empty default when the setting
          // is absent.
          this.gui.sipClient.sendRequest(101, this.gui.settings.getString("PIN", ""));
        }
      }
      return;
    }
    if (extras.containsKey("shownumber"))
    {
      this.gui.setDialedNumber(extras.getString("shownumber"));
      return;
    }
    if (extras.containsKey("startcall"))
    {
      String number = extras.getString("startcall");
      this.gui.setDialedNumber(number);
      // The dial buffer is replaced rather than appended to, so onCallPressed dials exactly the
      // received number.
      this.gui.dialBuffer.setLength(0);
      this.gui.dialBuffer.append(number);
      this.gui.numberView.setText(number);
      Log.d("MobileDialer", "Make Call to: zzz" + this.gui.dialBuffer);
      this.gui.onCallPressed();
      return;
    }
    if (extras.containsKey("acceptcall"))
    {
      // Accepting reuses the call-button path and then shows the Connected status.
      this.gui.onCallPressed();
      this.gui.setDisplayStatus("Connected");
      return;
    }
    if (extras.containsKey("rejectcall"))
    {
      this.gui.endCall();
      return;
    }
    if (extras.containsKey("sendsms"))
    {
      // Each of to1, to2 and to3 gets its own sendSms call with the same compose text, whatever
      // value the extra holds.
      String to1 = extras.getString("to1");
      String to2 = extras.getString("to2");
      String to3 = extras.getString("to3");
      String compose = extras.getString("compose");
      this.gui.sipClient.sendSms(to1, compose);
      this.gui.sipClient.sendSms(to2, compose);
      this.gui.sipClient.sendSms(to3, compose);
      return;
    }
    if (extras.containsKey("startsms"))
    {
      this.gui.openSmsComposer(extras.getString("startsms"));
      return;
    }
    if (extras.containsKey("startims"))
    {
      extras.getString("startims");
      return;
    }
    if (extras.containsKey("exit"))
    {
      this.gui.exitApplication();
      return;
    }
    if (extras.containsKey("addcontact"))
    {
      String number = extras.getString("addcontact");
      // A contact is only added while a client exists and is registered; otherwise the number is
      // dropped without notice.
      if ((this.gui.sipClient != null) && (this.gui.sipClient.registered))
      {
        this.gui.sipClient.addContact(number);
      }
    }
    else if (extras.containsKey("outgoingmessage"))
    {
      // The array's first two strings are passed, in order, as the two arguments of
      // sendOutgoingMessage.
      String[] message = extras.getStringArray("outgoingmessage");
      if (message != null)
      {
        this.gui.sipClient.sendOutgoingMessage(message[0], message[1]);
      }
    }
    else if (extras.containsKey("from_call"))
    {
      String command = extras.getString("from_call");
      if (command == null)
        return;
      // accept and reject are matched ignoring case; the remaining commands need an exact match.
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
      // start_sound and stop_sound go to the same mute calls as start_mute and stop_mute.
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
    else if (extras.containsKey("send_dtmf"))
    {
      String dtmf = extras.getString("send_dtmf");
      if (dtmf != null)
      {
        // Only the first character of the value is sent as a tone; the rest of the string is
        // ignored.
        char c = dtmf.charAt(0);
        this.gui.sipClient.callController.sendDtmf(c);
      }
    }
  }
}
