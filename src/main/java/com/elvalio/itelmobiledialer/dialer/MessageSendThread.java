package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

final class MessageSendThread extends Thread
{
  final ITelMobileDialerGUI gui;
  private final String message;

  MessageSendThread(ITelMobileDialerGUI paramITelMobileDialerGUI, String paramString)
  {
    this.gui = paramITelMobileDialerGUI;
    this.message = paramString;
  }

  public final void run()
  {
    if (this.gui.sipClient != null)
    {
      PacketBuffer localPacketBuffer = new PacketBuffer(this.message.toString());
      this.gui.sipClient.sendPacket(localPacketBuffer);
    }
    this.gui.callInitiated = true;
  }
}
