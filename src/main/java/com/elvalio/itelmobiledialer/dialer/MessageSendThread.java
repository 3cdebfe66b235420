/*
 * Thread that wraps a number in a PacketBuffer, sends it through the SIP client and then marks a
 * call as initiated, even when no client exists.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

final class MessageSendThread extends Thread
{
  final ITelMobileDialerGUI gui;
  private final String number;

  MessageSendThread(ITelMobileDialerGUI gui, String number)
  {
    this.gui = gui;
    this.number = number;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
    {
      this.gui.sipClient.sendPacket(new PacketBuffer(this.number));
    }
    this.gui.callInitiated = true;
  }
}
