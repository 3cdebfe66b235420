package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The SMS service of the stand-in switch (see Switch), on its own loopback port, which the STUN
 * answer names. A request is the dialer's TLV datagram (type 0x0101, then 0x0104 owner id, 0x0105
 * user, 0x0106 display name, 0x0102 recipient, 0x0103 text); it is logged, nothing is sent to a
 * phone network. The answer: type 0x0181, body length, 0x0107 status (1 byte: 0 sent, 1 refused),
 * 0x0103 a text for the user. A request from an unknown account or to a recipient that is not a
 * phone number is refused.
 */
final class SwitchSms implements Runnable {
	private final Switch owner;
	private final DatagramSocket socket;

	SwitchSms(Switch owner) throws IOException {
		this.owner = owner;
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	int port() {
		return socket.getLocalPort();
	}

	void start() {
		Thread thread = new Thread(this, "SwitchSms");
		thread.setDaemon(true);
		thread.start();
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
			byte[] d = owner.unwrap(Arrays.copyOf(buffer, packet.getLength()));
			if (d == null || d.length < 4 || u16(d, 0) != 0x0101) {
				owner.log("SMS service: dropped a datagram that is no SMS request");
				continue;
			}
			Map<Integer, String> fields = new HashMap<>();
			for (int i = 4; i + 4 <= d.length && i + 4 + u16(d, i + 2) <= d.length; i += 4 + u16(d, i + 2))
				fields.put(u16(d, i), new String(d, i + 4, u16(d, i + 2), StandardCharsets.UTF_8));
			String user = fields.get(0x0105), to = fields.get(0x0102);
			boolean known = user != null && owner.hasAccount(user), sent = known && to != null && to.matches("\\+?[0-9]+");
			owner.log("SMS from " + user + " to " + to + ": " + fields.get(0x0103) + (sent ? "" : " (refused)"));
			String text = !known ? "Unknown account " + user : sent ? "SMS sent to " + to : "Invalid recipient " + to;
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.write(new byte[] { 1, (byte) 0x81, 0, 0 }, 0, 4);
			Switch.attribute(answer, 0x0107, new byte[] { (byte) (sent ? 0 : 1) });
			Switch.attribute(answer, 0x0103, text.getBytes(StandardCharsets.UTF_8));
			byte[] out = answer.toByteArray();
			out[2] = (byte) ((out.length - 4) >> 8);
			out[3] = (byte) (out.length - 4);
			owner.send(socket, (InetSocketAddress) packet.getSocketAddress(), out);
		}
	}

	private static int u16(byte[] d, int i) {
		return (d[i] & 0xff) << 8 | d[i + 1] & 0xff;
	}
}
