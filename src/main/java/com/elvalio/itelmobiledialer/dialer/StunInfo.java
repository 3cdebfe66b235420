/*
 * Keeps the STUN reply apart from the tunnel framing. Prefix mode and prefix length both follow
 * the prefix buffer's length, so filling or clearing prefixBuffer switches the mode.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

/**
 * The tunnel parameters a STUN reply gives (SipClient.stunInfo). Empty means no reply yet; a
 * non-empty tunnel (size() > 0) makes the client strip a header from each received packet and
 * send media in prefix mode: prefixBuffer before the frames, a little-endian sequence number
 * after them.
 */
public final class StunInfo {
	/** The reply as received; empty until one arrives. */
	public PacketBuffer reply = new PacketBuffer(1400);
	/** Bytes put in front of each outgoing media packet. */
	public PacketBuffer prefixBuffer = new PacketBuffer(200);
	/** Bytes skipped at the start of each received media packet. */
	public int trailerLength;
	public int framesPerPacket = 2;
	public boolean duplicatePackets;

	public final boolean isBufferEmpty() {
		// Checks the reply, not the prefix, so a reply can be present while the tunnel size is
		// still 0.
		return reply.length == 0;
	}

	/**
	 * The tunnel's size: the prefix length, 0 for plain RTP.
	 */
	public final int size() {
		return prefixBuffer.length;
	}

	public final int getPrefixMode() {
		// For example, a 12-byte prefix gives 1 and an empty prefix gives 0.
		return size() > 0 ? 1 : 0;
	}

	public final int getPrefixLength() {
		return prefixBuffer.length;
	}

	public final int getTrailerLength() {
		return trailerLength;
	}
}
