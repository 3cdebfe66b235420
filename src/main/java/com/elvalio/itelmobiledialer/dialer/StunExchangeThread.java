/*
 * Runs one STUN request and response exchange on its own thread. A fresh UDP socket connected to
 * one server sends the request once, waits for a single reply and passes its bytes to
 * SipClient.deliverStunReply. Any send, receive or timeout error ends the exchange without a
 * delivery, and the socket is closed afterwards.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

final class StunExchangeThread extends Thread {
    final SipClient owner;
    DatagramSocket socket;
    PacketBuffer request;

    /**
     * Socket errors here are only printed, so run may then hit an exception and end without
     * delivering anything.
     */
    public StunExchangeThread(SipClient client, InetSocketAddress serverAddr, PacketBuffer request) {
        this.owner = client;
        try {
            this.socket = new DatagramSocket();
            this.socket.connect(serverAddr);
            this.socket.setSoTimeout(10000);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        this.request = new PacketBuffer(request);
    }

    public final void run() {
        DatagramPacket outgoing = new DatagramPacket(this.request.data, this.request.offset, this.request.length);
        DatagramPacket incoming = new DatagramPacket(new byte[1400], 1400);
        try {
            this.socket.send(outgoing);
            // Blocks for at most 10 seconds because of setSoTimeout; a timeout throws and skips
            // delivery, and a reply longer than 1400 bytes is cut to that size.
            this.socket.receive(incoming);
            SipClient.deliverStunReply(this.owner, incoming.getData(), incoming.getLength());
        } catch (Exception e) {
            if (this.owner.stunDone) {
            }
        }
        if (this.socket != null)
            this.socket.close();
    }
}
