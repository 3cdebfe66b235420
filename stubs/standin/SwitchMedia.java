package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * One media leg of a call on the stand-in switch (see Switch): a loopback UDP port named in the
 * switch's SDP. What arrives goes on to the peer leg's client (to itself for the echo), taken out
 * of and put into the tunnel as Switch.unwrap and Switch.send do; a telephone-event packet (plain
 * RTP, 16 bytes) is logged as a DTMF digit instead. The client's address is the one its packets
 * come from (symmetric RTP), the SDP's until then.
 */
final class SwitchMedia implements Runnable {
	private final Switch owner;
	private final String user;
	private final DatagramSocket socket;
	volatile InetSocketAddress remote;
	volatile int event;
	SwitchMedia peer;
	private int lastTimestamp = -1;

	SwitchMedia(Switch owner, String user, InetSocketAddress remote, int event) {
		this.owner = owner;
		this.user = user;
		this.remote = remote;
		this.event = event;
		try {
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread thread = new Thread(this, "SwitchMedia");
		thread.setDaemon(true);
		thread.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() {
		socket.close();
	}

	public void run() {
		byte[] buffer = new byte[2048];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			byte[] d = Arrays.copyOf(buffer, packet.getLength());
			remote = (InetSocketAddress) packet.getSocketAddress();
			if (d.length == 16 && (d[0] & 0xc0) == 0x80 && (d[1] & 0x7f) == event) {
				// event, E bit and duration; the end packet comes three times with one timestamp
				int timestamp = (d[4] & 0xff) << 24 | (d[5] & 0xff) << 16 | (d[6] & 0xff) << 8 | d[7] & 0xff;
				if ((d[13] & 0x80) != 0 && timestamp != lastTimestamp && d[12] >= 0 && d[12] < 12) {
					lastTimestamp = timestamp;
					owner.log("DTMF " + "0123456789*#".charAt(d[12]) + " from " + user);
				}
				continue;
			}
			byte[] payload = owner.unwrap(d);
			SwitchMedia to = peer;
			if (payload != null && to != null && to.remote != null) owner.send(to.socket, to.remote, payload);
		}
	}
}
