/*
 * Receives datagrams on the owner's smsSocket for as long as pollEnabled stays true. When stunInfo
 * is not empty it strips the STUN framing first, then hands the payload to handleTransportPacket.
 * Each pass of the loop, packet or not, ends with the owner's checkTimeouts.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

final class DataReceiveThread extends Thread
{
    public final void run()
    {
        PacketBuffer buffer = new PacketBuffer(1400);
        // The buffer and the packet share one 1400-byte array, so each datagram overwrites the one
        // before it. The valid length comes from the packet, not from the array.
        DatagramPacket packet = new DatagramPacket(buffer.data, 1400);
        while(owner.pollEnabled)
        {
            buffer.clear();
            try
            {
                owner.smsSocket.receive(packet);
                buffer.length = packet.getLength();
                if(owner.stunInfo.size() > 0)
                    owner.processStunHeader(buffer);
                owner.handleTransportPacket(buffer.data, buffer.length);
            }
            catch(SocketTimeoutException e) { }
            catch(Exception exception)
            {
                // Any other failure is printed and the loop goes on, so one bad packet does not
                // stop polling.
                exception.printStackTrace();
            }
            // Timeouts are checked after every packet and every receive timeout.
            owner.checkTimeouts();
        }
    }

    private DataReceiveThread(SipClient client)
    {
        super();
        owner = client;
    }

    DataReceiveThread(SipClient client, byte unused)
    {
        this(client);
    }

    final SipClient owner;
}
