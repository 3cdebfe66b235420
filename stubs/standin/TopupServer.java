package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the operator's top-up server that the top-up wizard (dialer.TopupAcitivty) talks
 * to; the real one can't be had. TCP on loopback; each message is a big-endian 16-bit type and
 * body length, then attributes of 16-bit type, 16-bit length and value. One connection carries
 * the wizard's steps: 266 (user id) gets a token and the countries; 267 (MD5 hex of token + user
 * id + password, and a country) gets the country's currency, operators and top-up types; 268
 * (amount, operator, top-up type) gets the amount's cost from the rates, or a refusal with a status
 * message. Accounts come from stubs/accounts.properties, the offer and rates from
 * stubs/topup-data.properties. An unknown user or a wrong digest closes the connection.
 * Alone: java -cp target/test-classes standin.TopupServer [port [accounts [data]]]
 */
public final class TopupServer implements Runnable {
	private final ServerSocket server;
	private final Properties accounts;
	private final Properties data;
	public final int port;
	/** Sends each reply as a mobile network may deliver it: its header, then a moment later its body. */
	public volatile boolean inPieces;

	public TopupServer(int port, String accountsFile, String dataFile) throws IOException {
		accounts = load(accountsFile);
		data = load(dataFile);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = server.getLocalPort();
		log("listening on " + server.getInetAddress().getHostAddress() + ":" + this.port);
	}

	/** Starts a server on a loopback port (0: any free one) with the files under stubs/. */
	public static TopupServer start(int port) throws IOException {
		TopupServer s = new TopupServer(port, "stubs/accounts.properties", "stubs/topup-data.properties");
		Thread t = new Thread(s, "TopupServer");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		new TopupServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : "stubs/accounts.properties",
				args.length > 2 ? args[2] : "stubs/topup-data.properties").run();
	}

	public void close() throws IOException {
		server.close();
	}

	private static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	private static void log(String s) {
		System.out.println("TopupServer: " + s);
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "TopupServer " + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) log("accept failed: " + e);
			}
		}
	}

	private void serve(Socket socket) {
		String user = null;
		String token = null;
		boolean signedIn = false;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			log("connection from port " + s.getPort());
			while (true) {
				int type = in.readUnsignedShort();
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				Map<Integer, byte[]> attrs = new HashMap<>();
				for (int i = 0; i + 4 <= body.length; ) {
					int len = ((body[i + 2] & 0xff) << 8) | (body[i + 3] & 0xff);
					attrs.put(((body[i] & 0xff) << 8) | (body[i + 1] & 0xff), java.util.Arrays.copyOfRange(body, i + 4, i + 4 + len));
					i += 4 + len;
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				if (type == 266) {
					user = string(attrs.get(769));
					if (accounts.getProperty(user + ".password") == null) {
						log("countries: unknown user " + user + ", closing");
						return;
					}
					token = UUID.randomUUID().toString();
					attr(reply, 770, token.getBytes(StandardCharsets.US_ASCII));
					int n = 0;
					for (Map.Entry<Integer, String[]> c : table("country.").entrySet()) {
						attr(reply, 775, idName(c.getKey(), c.getValue()[0]));
						n++;
					}
					log("countries: user " + user + " gets token " + token + " and " + n + " countries");
					send(out, 522, reply);
				} else if (type == 267 && token != null) {
					String digest = md5Hex(token + user + accounts.getProperty(user + ".password"));
					if (!digest.equals(string(attrs.get(770)))) {
						log("operators: wrong digest from user " + user + ", closing");
						return;
					}
					signedIn = true;
					int country = u16(attrs.get(799));
					String[] c = table("country.").get(country);
					attr(reply, 776, (c == null ? "" : c[1]).getBytes(StandardCharsets.US_ASCII));
					int n = 0;
					for (Map.Entry<Integer, String[]> o : table("operator.").entrySet()) {
						if (Integer.parseInt(o.getValue()[0]) != country) continue;
						attr(reply, 772, idName(o.getKey(), o.getValue()[1]));
						n++;
						for (Map.Entry<Integer, String[]> t : table("type.").entrySet()) {
							if (Integer.parseInt(t.getValue()[0]) == o.getKey()) attr(reply, 787, idName(t.getKey(), t.getValue()[1]));
						}
					}
					log("operators: user " + user + ", country " + country + ": " + n + " operators");
					send(out, 523, reply);
				} else if (type == 268 && signedIn) {
					validate(string(attrs.get(774)), u16(attrs.get(802)), u16(attrs.get(803)), reply);
					send(out, 524, reply);
				} else {
					log("message " + type + " out of turn from user " + user + ", closing");
					return;
				}
			}
		} catch (IOException e) {
			log("connection of user " + user + " ended: " + e);
		}
	}

	/** The cost of amount of the operator's top-up type, or a refusal: status, message, and both. */
	private void validate(String amountText, int operator, int typeId, ByteArrayOutputStream reply) throws IOException {
		String[] t = table("type.").get(typeId);
		String[] o = table("operator.").get(operator);
		String status = "1";
		String message;
		if (t == null || o == null || Integer.parseInt(t[0]) != operator) {
			message = "Unknown top-up type.";
		} else {
			String currency = table("country.").get(Integer.parseInt(o[0]))[1];
			BigDecimal least = new BigDecimal(t[2]);
			BigDecimal most = new BigDecimal(t[3]);
			BigDecimal amount;
			try {
				amount = new BigDecimal(amountText);
			} catch (NumberFormatException e) {
				amount = null;
			}
			if (amount == null || amount.compareTo(least) < 0 || amount.compareTo(most) > 0) {
				message = "The amount must be from " + t[2] + " to " + t[3] + " " + currency + ".";
			} else {
				BigDecimal cost = amount.multiply(new BigDecimal(t[4])).add(new BigDecimal(t[5])).setScale(2, RoundingMode.HALF_UP);
				status = "0";
				message = "OK";
				attr(reply, 774, amount.toPlainString().getBytes(StandardCharsets.US_ASCII));
				attr(reply, 778, cost.toPlainString().getBytes(StandardCharsets.US_ASCII));
				attr(reply, 804, data.getProperty("system_currency").getBytes(StandardCharsets.US_ASCII));
			}
		}
		attr(reply, 800, status.getBytes(StandardCharsets.US_ASCII));
		attr(reply, 795, message.getBytes(StandardCharsets.US_ASCII));
		log("validate: amount " + amountText + ", operator " + operator + ", type " + typeId + ": status " + status + ", " + message);
	}

	/** The data file's entries under prefix, by id, each value split at its commas. */
	private TreeMap<Integer, String[]> table(String prefix) {
		TreeMap<Integer, String[]> rows = new TreeMap<>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix)) rows.put(Integer.parseInt(key.substring(prefix.length())), data.getProperty(key).split(","));
		}
		return rows;
	}

	private static String string(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.US_ASCII);
	}

	private static int u16(byte[] value) {
		return value == null || value.length < 2 ? -1 : ((value[0] & 0xff) << 8) | (value[1] & 0xff);
	}

	private static byte[] idName(int id, String name) {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] v = new byte[n.length + 2];
		v[0] = (byte) (id >> 8);
		v[1] = (byte) id;
		System.arraycopy(n, 0, v, 2, n.length);
		return v;
	}

	private static void attr(ByteArrayOutputStream out, int type, byte[] value) throws IOException {
		out.write(new byte[] {(byte) (type >> 8), (byte) type, (byte) (value.length >> 8), (byte) value.length});
		out.write(value);
	}

	/** The whole reply in one write, or in two when inPieces is set. */
	private void send(DataOutputStream out, int type, ByteArrayOutputStream body) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(m);
		d.writeShort(type);
		d.writeShort(body.size());
		if (inPieces) {
			out.write(m.toByteArray());
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			m.reset();
		}
		body.writeTo(d);
		out.write(m.toByteArray());
		out.flush();
	}

	private static String md5Hex(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
