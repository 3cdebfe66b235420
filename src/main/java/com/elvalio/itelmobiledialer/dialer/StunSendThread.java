/*
 * Drives STUN discovery on a daemon thread. It sends the request to each server in turn, one per
 * second, each through a new StunExchangeThread, and stops once owner.stunInfo holds data. If no
 * server answered, it calls loadStunInfo, and if stunInfo is still empty it switches mode. It then
 * keeps sending buildKeepAlive packets to random servers every second. Every stage ends as soon as
 * owner.running or owner.stunDone is false.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;
import com.elvalio.itelmobiledialer.util.DeviceIdentity;

final class StunSendThread extends Thread {
    final SipClient owner;
    private int packetLength;
    private PacketBuffer packet;

    StunSendThread(SipClient client, PacketBuffer initialPacket) {
        super("StunSend");
        this.owner = client;
        this.packetLength = initialPacket.length;
        // The extra 200 bytes of capacity leave room for the random padding added each round,
        // which is at most 49 bytes.
        this.packet = new PacketBuffer(this.packetLength + 200);
        this.packet.append(initialPacket);
        setDaemon(true);
    }

    public final void run() {
        // Rounds start at the owner's current server index and wrap around, so with 3 servers and
        // index 2 the order is 2, 0, 1.
        int serverIndex = this.owner.stunServerIndex;

        SipClient.resetStunRound(this.owner);

        for (int round = 0; round < this.owner.stunServerCount; round++) {
            if (!(this.owner.running && this.owner.stunDone)) {
                break;
            }
            if (!this.owner.stunInfo.isBufferEmpty()) {
                return;
            }
            // Resetting length drops the previous round's padding, so each request is the original
            // bytes plus fresh padding of 0 to 49 bytes.
            this.packet.length = this.packetLength;
            int randomCount = DeviceIdentity.nextRandom() % 50;
            int k = 0;
            while (k < randomCount) {
                this.packet.writeByte(DeviceIdentity.nextRandom());
                k++;
            }
            new StunExchangeThread(this.owner, this.owner.stunServers[serverIndex], this.packet).start();
            serverIndex = (serverIndex + 1) % this.owner.stunServerCount;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        if (!this.owner.stunInfo.isBufferEmpty() || !this.owner.running || !this.owner.stunDone) {
            return;
        }
        this.owner.loadStunInfo();
        if (!this.owner.stunInfo.isBufferEmpty() || !this.owner.running || !this.owner.stunDone) {
            return;
        }
        this.owner.switchStunMode();
        while (this.owner.stunInfo.isBufferEmpty() && this.owner.running && this.owner.stunDone) {
            this.owner.buildKeepAlive(this.packet);
            new StunExchangeThread(this.owner, this.owner.stunServers[DeviceIdentity.nextRandom() % this.owner.stunServerCount], this.packet).start();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e2) {
            }
        }
    }
}
