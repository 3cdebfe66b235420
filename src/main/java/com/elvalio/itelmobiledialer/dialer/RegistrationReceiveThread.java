/*
 * A background loop that reads registration replies from the client's natSocket into one reused
 * 1400-byte buffer. It strips the tunnel header when STUN has set one and passes the result to
 * processRegistrationResponse. Receive timeouts let it re-check owner.running, and other failures
 * are printed before the loop carries on.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

/**
 * Receive loop on natSocket that runs while the client is running and hands each datagram to
 * registration handling.
 */
final class RegistrationReceiveThread extends Thread
{
    public final void run()
    {
        // The buffer and the packet share one array, so a received datagram is already in
        // buffer.data; only its length has to be copied across.
        PacketBuffer buffer = new PacketBuffer(1400);
        DatagramPacket packet = new DatagramPacket(buffer.data, 1400);
        while(owner.running)
        {
            buffer.clear();
            try
            {
                owner.natSocket.receive(packet);
                buffer.length = packet.getLength();
                if(owner.stunInfo.size() > 0)
                    owner.processStunHeader(buffer);
                owner.processRegistrationResponse(buffer);
            }
            catch(SocketTimeoutException e) { }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    private RegistrationReceiveThread(SipClient client)
    {
        super();
        owner = client;
    }

    RegistrationReceiveThread(SipClient client, byte unused)
    {
        this(client);
    }

    final SipClient owner;
}
