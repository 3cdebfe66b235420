/*
 * A background loop that reads the answers to sipSocket's requests into one reused 1400-byte
 * buffer. It strips the tunnel header when STUN has set one and passes each datagram to
 * handleResponsePacket. Timeouts only re-check owner.running; other failures are printed and the
 * loop continues until running turns false.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

/**
 * Receive loop on sipSocket that runs while the client is running and hands each datagram to
 * response handling.
 */
final class ResponseReceiveThread extends Thread
{
    public final void run()
    {
        PacketBuffer buffer = new PacketBuffer(1400);
        // The buffer and the packet share one array, so a received datagram is already in
        // buffer.data and only its length is copied.
        DatagramPacket packet = new DatagramPacket(buffer.data, 1400);
        while(owner.running)
        {
            buffer.clear();
            try
            {
                // receive() shrinks the packet length to the last datagram, so the length is reset
                // to the full 1400 every time.
                packet.setLength(1400);
                owner.sipSocket.receive(packet);
                buffer.length = packet.getLength();
                // size() > 0 means STUN has set a tunnel; processStunHeader then drops the tunnel
                // header, so the SIP text starts at data[0].
                if(owner.stunInfo.size() > 0)
                    owner.processStunHeader(buffer);
                owner.handleResponsePacket(buffer);
            }
            catch(SocketTimeoutException e) { }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    private ResponseReceiveThread(SipClient client)
    {
        super();
        owner = client;
    }

    ResponseReceiveThread(SipClient client, byte unused)
    {
        this(client);
    }

    final SipClient owner;
}
