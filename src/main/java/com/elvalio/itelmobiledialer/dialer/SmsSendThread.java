/*
 * Sends one text message over UDP to the owner's SMS server and records the outcome. run builds a
 * type-length-value request from the owner id, user name, display name, recipient and text. It
 * sends that request up to three times with a 3-second receive timeout, passing the first reply
 * and the log entry to processMessageDelivery. If no reply comes, it posts a status message and
 * stores the entry in the history with type 1.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Html;

import com.elvalio.itelmobiledialer.PacketBuffer;
import com.elvalio.itelmobiledialer.a.SmsLogEntry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

final class SmsSendThread extends Thread
{
	private String recipient;
	private String messageText;
    public final void run()
    {
        // The log entry is this thread's own and goes to processMessageDelivery with the reply.
        SmsLogEntry smsLogEntry = new SmsLogEntry();
        smsLogEntry.number = recipient;
        smsLogEntry.date = System.currentTimeMillis();
        smsLogEntry.content = messageText;
        try
        {
            // Each message gets a fresh socket, connected to the server address so that receive
            // takes datagrams only from there.
            DatagramSocket socket = new DatagramSocket();
            socket.connect(owner.smsServerAddress);
            socket.setSoTimeout(3000);
            PacketBuffer request = new PacketBuffer(1400);
            PacketBuffer response = new PacketBuffer(1400);
            DatagramPacket packet = new DatagramPacket(response.data, 1400);
            // The header is two bytes of 1, then two length bytes that stay zero until the body is
            // complete.
            request.writeByte(1);
            request.writeByte(1);
            request.writeByte(0).writeByte(0);
            request.writeByte(1);
            request.writeByte(4);
            // Each field is a byte 1, a tag byte, a two-byte big-endian length and then the bytes.
            // The tags are 4 owner id, 5 user name, 6 display name, 2 recipient and 3 text. For
            // example, a 3-byte id is written as 01 04 00 03 followed by the three bytes.
            request.writeByte(owner.ownerId.length >> 8 & 0xff);
            request.writeByte(owner.ownerId.length & 0xff);
            request.append(owner.ownerId);
            request.writeByte(1);
            request.writeByte(5);
            request.writeByte(owner.userName.length >> 8 & 0xff);
            request.writeByte(owner.userName.length & 0xff);
            request.append(owner.userName);
            // With an empty display name, the user name is sent a second time under tag 6.
            if(owner.displayName.length == 0)
            {
                request.writeByte(1);
                request.writeByte(6);
                request.writeByte(owner.userName.length >> 8 & 0xff);
                request.writeByte(owner.userName.length & 0xff);
                request.append(owner.userName);
            } else
            {
                request.writeByte(1);
                request.writeByte(6);
                request.writeByte(owner.displayName.length >> 8 & 0xff);
                request.writeByte(owner.displayName.length & 0xff);
                request.append(owner.displayName);
            }
            request.writeByte(1);
            request.writeByte(2);
            PacketBuffer recipientBuffer = new PacketBuffer(recipient);
            request.writeByte(recipientBuffer.length >> 8 & 0xff);
            request.writeByte(recipientBuffer.length & 0xff);
            request.append(recipientBuffer);
            request.writeByte(1);
            request.writeByte(3);
            PacketBuffer messageBuffer = new PacketBuffer(messageText);
            request.writeByte(messageBuffer.length >> 8 & 0xff);
            request.writeByte(messageBuffer.length & 0xff);
            request.append(messageBuffer);
            // body length, excluding the 4-byte header
            request.data[2] = (byte)(request.length - 4 >> 8 & 0xff);
            request.data[3] = (byte)(request.length - 4 & 0xff);
            boolean delivered = false;
            int attempt = 0;
            // At most three attempts are made. A timeout or other IOException from receive moves
            // on to the next attempt, and a received datagram ends the loop.
            do
            {
                if(attempt >= 3)
                    break;
                // Each attempt sends a fresh copy, so whatever sendPacket does to its buffer
                // leaves request intact for the next try.
                PacketBuffer outgoing = new PacketBuffer(1400);
                outgoing.copyFrom(request);
                owner.sendPacket(socket, outgoing);
                try
                {
                    socket.receive(packet);
                    response.length = packet.getLength();
                    if(owner.stunInfo.size() > 0)
                        owner.processStunHeader(response);
                    // Any datagram received counts as delivered. The log entry goes to
                    // processMessageDelivery and is not inserted here.
                    owner.processMessageDelivery(response, smsLogEntry);
                    delivered = true;
                    break;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                attempt++;
            } while(true);
            if(!delivered)
            {
                owner.gui.postStatusText(Html.fromHtml("<p>SMS could not be sent to " + recipient + "</p>" + "<p>No response from Server!!</p>").toString());
                // Type 1 is set only on this no-reply path, just before the entry is stored.
                smsLogEntry.type = 1;
                owner.gui.numberHistory.insertSms(smsLogEntry);
            }
            socket.close();
        }
        catch(SocketException e)
        {
            // A SocketException ends run with a printed trace. No status message is posted and no
            // history entry is written.
            e.printStackTrace();
        }
    }

    public SmsSendThread(SipClient client, String recipient, String messageText)
    {
        super();
        owner = client;
        this.recipient = recipient;
        this.messageText = messageText;
    }

    final SipClient owner;
}
