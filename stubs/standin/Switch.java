package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's switch, the server the dialer's SipClient talks to, which cannot be
 * had. Own code, on this machine's loopback, speaking the dialer's protocol (SIP over UDP, a
 * subset of RFC 3261; see SipClient):
 * <ul>
 * <li>a registrar that checks MD5 digests against the accounts file (key user.password);</li>
 * <li>a callee that answers a call to any number that is not a registered user: 180 after a
 * second, then 200 two seconds later with its SDP naming the configured codec (--codec 18, 0 or
 * 8), and every media packet it gets goes back to the caller;</li>
 * <li>relay of calls (signalling and media through the switch), MESSAGEs and presence
 * (SUBSCRIBE/NOTIFY) between registered users; a MESSAGE to a number that is no user comes back
 * from that number;</li>
 * <li>the STUN-like answer that gives the tunnel: plain, or tunnelled (--tunnel), where it takes
 * only what clients send behind its prefix and puts its header before all it sends them, as the
 * client does the other way round;</li>
 * <li>the SMS service (SwitchSms), and the signup, PIN and voice-call requests (a MESSAGE to
 * sip:signup, sip:pinverification with the PIN, sip:voicecall);</li>
 * <li>console commands, standing in for the phone network: "ring FROM USER" rings a registered
 * user from number FROM (that caller echoes too), "message FROM USER TEXT" sends one a
 * message.</li>
 * </ul>
 * Each event is logged on standard output. Alone:
 * {@code java -cp target/test-classes standin.Switch [--port 5060] [--tunnel] [--codec 18]
 * [--accounts stubs/accounts.properties]}
 */
public final class Switch implements Runnable {
	static final String REALM = "switch";
	static final String SDP = "Content-Type: application/sdp\r\n";
	/** Every event logged, for the tests. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final boolean tunnel;
	/** Tunnel: what clients put before each datagram, and what this switch puts before its own. */
	final byte[] prefix;
	final byte[] header;
	private final int codec;
	private final DatagramSocket socket;
	private final SwitchSms sms;
	private final Properties accounts = new Properties();
	private final Map<String, InetSocketAddress> contacts = new HashMap<>();
	private final Set<String> nonces = new HashSet<>();
	private final Map<String, Leg> legs = new HashMap<>();
	private final Map<String, Set<String>> watchers = new HashMap<>();
	private final Map<String, String> pins = new HashMap<>();
	private final Timer timer = new Timer(true);
	private final SecureRandom random = new SecureRandom();

	public Switch(int port, String accountsFile, boolean tunnel, int codec) throws IOException {
		try (InputStream in = new FileInputStream(accountsFile)) {
			accounts.load(in);
		}
		this.tunnel = tunnel;
		this.codec = codec;
		prefix = tunnel ? randomBytes(4) : new byte[0];
		header = tunnel ? randomBytes(4) : new byte[0];
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		sms = new SwitchSms(this);
	}

	public static void main(String[] args) throws Exception {
		int port = 5060, codec = 18;
		boolean tunnel = false;
		String accounts = "stubs/accounts.properties";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--codec")) codec = Integer.parseInt(args[++i]);
			else if (args[i].equals("--tunnel")) tunnel = true;
			else if (args[i].equals("--accounts")) accounts = args[++i];
		}
		Switch sw = new Switch(port, accounts, tunnel, codec).start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; )
			if (line.trim().length() > 0) sw.command(line);
		Thread.currentThread().join();
	}

	public Switch start() {
		Thread thread = new Thread(this, "Switch");
		thread.setDaemon(true);
		thread.start();
		sms.start();
		log("listening on " + host() + ":" + port() + (tunnel ? ", tunnelled" : ", plain") + ", codec " + codec + ", SMS service on port " + sms.port());
		return this;
	}

	public int port() {
		return socket.getLocalPort();
	}

	String host() {
		return socket.getLocalAddress().getHostAddress();
	}

	public synchronized void close() {
		socket.close();
		sms.close();
		timer.cancel();
		for (Leg leg : legs.values()) leg.media.close();
	}

	void log(String event) {
		System.out.println("[switch] " + event);
		events.add(event);
	}

	public boolean logged(String part) {
		synchronized (events) {
			for (String event : events) if (event.contains(part)) return true;
		}
		return false;
	}

	synchronized boolean hasAccount(String user) {
		return accounts.getProperty(user + ".password") != null;
	}

	/** The console's commands (and the tests'): ring FROM USER, message FROM USER TEXT. */
	public synchronized void command(String line) {
		String[] w = line.trim().split("\\s+", 4);
		if (w[0].equals("ring") && w.length == 3) {
			ring(w[1], w[2]);
		} else if (w[0].equals("message") && w.length == 4 && contacts.containsKey(w[2])) {
			log("message " + w[1] + " -> " + w[2] + ": " + w[3]);
			new Leg(newId(), contacts.get(w[2]), w[1], w[2], newId()).send("MESSAGE", 1, "Content-Type: text/plain\r\n", w[3]);
		} else {
			System.out.println("[switch] commands: ring FROM USER | message FROM USER TEXT (USER registered)");
		}
	}

	public void run() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			try {
				handle(Arrays.copyOf(buffer, packet.getLength()), (InetSocketAddress) packet.getSocketAddress());
			} catch (RuntimeException e) {
				log("bad datagram from " + packet.getSocketAddress() + ": " + e);
			}
		}
	}

	private synchronized void handle(byte[] d, InetSocketAddress from) {
		if (d.length >= 20 && d[0] == 0 && d[1] == 1 && (d[4] & 0xff) == 0x21 && (d[5] & 0xff) == 0x12 && (d[6] & 0xff) == 0xa4 && (d[7] & 0xff) == 0x42) {
			stun(d, from);
			return;
		}
		byte[] payload = unwrap(d);
		if (payload == null) {
			log("dropped a datagram from " + from + " without the tunnel prefix");
			return;
		}
		String m = new String(payload, StandardCharsets.UTF_8);
		if (m.startsWith("SIP/2.0 ")) response(m);
		else request(m);
	}

	/** The datagram without the tunnel prefix; null when a tunnel is in force and it has none. */
	byte[] unwrap(byte[] d) {
		if (!tunnel) return d;
		if (d.length < prefix.length || !Arrays.equals(Arrays.copyOf(d, prefix.length), prefix)) return null;
		return Arrays.copyOfRange(d, prefix.length, d.length);
	}

	/** Sends with the tunnel header before the bytes (none when plain). */
	void send(DatagramSocket from, InetSocketAddress to, byte[] d) {
		byte[] out = Arrays.copyOf(header, header.length + d.length);
		System.arraycopy(d, 0, out, header.length, d.length);
		try {
			from.send(new DatagramPacket(out, out.length, to));
		} catch (IOException e) {
			log("cannot send to " + to + ": " + e);
		}
	}

	private void send(InetSocketAddress to, String message) {
		send(socket, to, message.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The answer (plain, never wrapped) to a STUN-like request (type 0x0001, cookie 2112A442, any
	 * attributes and padding): type 0x0101, the request's cookie and transaction id, attributes
	 * type/length/value: 0x8001 tunnel prefix and 0x8002 header length (tunnelled only), 0x8003
	 * frames per packet, 0x8004 duplicate packets, 0x8005 the SMS service's port.
	 */
	private void stun(byte[] request, InetSocketAddress from) {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(new byte[] { 1, 1, 0, 0 }, 0, 4);
		r.write(request, 4, 16);
		if (tunnel) {
			attribute(r, 0x8001, prefix);
			attribute(r, 0x8002, u16(header.length));
		}
		attribute(r, 0x8003, u16(tunnel ? 3 : 2));
		attribute(r, 0x8004, u16(tunnel ? 1 : 0));
		attribute(r, 0x8005, u16(sms.port()));
		byte[] out = r.toByteArray();
		out[2] = (byte) ((out.length - 20) >> 8);
		out[3] = (byte) (out.length - 20);
		try {
			socket.send(new DatagramPacket(out, out.length, from));
			log("STUN request from " + from + " answered (" + (tunnel ? "tunnelled" : "plain") + ")");
		} catch (IOException e) {
			log("cannot answer STUN: " + e);
		}
	}

	static void attribute(ByteArrayOutputStream out, int type, byte[] value) {
		out.write(u16(type), 0, 2);
		out.write(u16(value.length), 0, 2);
		out.write(value, 0, value.length);
	}

	static byte[] u16(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private void request(String m) {
		String method = m.substring(0, m.indexOf(' ')), id = header(m, "Call-ID");
		String from = user(header(m, "From")), to = user(header(m, "To"));
		Leg leg = legs.get(id);
		if (method.equals("REGISTER")) {
			register(m, to);
		} else if (method.equals("MESSAGE") && to.matches("signup|pinverification|voicecall")) {
			service(m, from, to);
		} else if (method.equals("BYE") || method.equals("CANCEL")) {
			reply(m, leg == null ? "481 Call/Transaction Does Not Exist" : "200 OK", "", "");
			if (leg != null && (method.equals("BYE") || !leg.answered)) {
				if (method.equals("CANCEL")) reply(leg.invite, "487 Request Terminated", "", "");
				end(leg, method.equals("BYE") ? "ended by " + from : "cancelled by " + from);
			}
		} else if (method.equals("ACK")) {
			// the answer's ACK: nothing to do
		} else if (!contacts.containsKey(from)) {
			reply(m, "403 Forbidden", "", "");
			log(method + " from " + from + " refused: not registered");
		} else if (method.equals("INVITE")) {
			if (leg == null) invite(m, id, from, to);
		} else if (method.equals("MESSAGE")) {
			reply(m, "200 OK", "", "");
			log("message " + from + " -> " + to + ": " + body(m));
			boolean user = contacts.containsKey(to);
			new Leg(newId(), contacts.get(user ? to : from), user ? from : to, user ? to : from, newId()).send("MESSAGE", 1, "Content-Type: text/plain\r\n", body(m));
		} else if (method.equals("SUBSCRIBE")) {
			watchers.computeIfAbsent(to, k -> new HashSet<>()).add(from);
			reply(m, "200 OK", "Expires: 3600\r\n", "");
			log("presence: " + from + " watches " + to);
			notifyWatcher(from, to);
		} else {
			reply(m, "405 Method Not Allowed", "", "");
		}
	}

	private void register(String m, String user) {
		String auth = header(m, "Authorization"), password = accounts.getProperty(user + ".password");
		if (auth == null || !nonces.contains(param(auth, "nonce"))) {
			String nonce = newId() + newId();
			nonces.add(nonce);
			reply(m, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5\r\n", "");
			return;
		}
		String expected = md5(md5(user + ":" + REALM + ":" + password) + ":" + param(auth, "nonce") + ":" + md5("REGISTER:" + param(auth, "uri")));
		if (password == null || !user.equals(param(auth, "username")) || !expected.equals(param(auth, "response"))) {
			reply(m, "403 Forbidden", "", "");
			log("registration of " + user + " refused: wrong password");
			return;
		}
		String e = header(m, "Expires");
		int expires = e == null ? 3600 : Integer.parseInt(e);
		boolean was = contacts.containsKey(user);
		if (expires == 0) contacts.remove(user);
		else contacts.put(user, address(header(m, "Contact")));
		reply(m, "200 OK", "Expires: " + expires + "\r\nContact: " + header(m, "Contact") + "\r\n", "");
		if (was != expires > 0) {
			log(expires > 0 ? "registered " + user + " at " + contacts.get(user) : "unregistered " + user);
			for (String watcher : watchers.getOrDefault(user, Collections.<String>emptySet())) notifyWatcher(watcher, user);
		}
	}

	private void notifyWatcher(String watcher, String user) {
		if (!contacts.containsKey(watcher)) return;
		boolean online = contacts.containsKey(user);
		new Leg(newId(), contacts.get(watcher), user, watcher, newId()).send("NOTIFY", 1,
				"Event: presence\r\nSubscription-State: active\r\nContent-Type: application/pidf+xml\r\n",
				"<?xml version=\"1.0\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:" + user + "@" + host() + "\"><tuple id=\"1\"><status><basic>"
						+ (online ? "open" : "closed") + "</basic></status><note>" + (online ? "Online" : "Offline") + "</note></tuple></presence>");
		log("presence: told " + watcher + " that " + user + " is " + (online ? "online" : "offline"));
	}

	/** Signup and voice call give the user a PIN (logged: SMS and call are not real); the PIN, once verified, is the password. */
	private void service(String m, String from, String service) {
		String pin = pins.get(from);
		if (service.equals("pinverification")) {
			if (pin != null && pin.equals(body(m).trim())) {
				accounts.setProperty(from + ".password", pin);
				pins.remove(from);
				log("PIN of " + from + " verified, it is now the password");
				reply(m, "200 OK", "Content-Type: text/plain\r\n", "PIN verified");
			} else {
				log("PIN of " + from + " refused");
				reply(m, "403 Forbidden", "Content-Type: text/plain\r\n", "Wrong PIN");
			}
			return;
		}
		if (pin == null) pins.put(from, pin = String.format("%04d", random.nextInt(10000)));
		boolean signup = service.equals("signup");
		log((signup ? "signup of " + from + ": PIN " + pin + " sent by SMS" : "voice call to " + from + " reading PIN " + pin));
		reply(m, "200 OK", "Content-Type: text/plain\r\n", signup ? "A PIN has been sent to you by SMS." : "You will get a call with your PIN.");
	}

	private void invite(String m, String id, String from, String to) {
		Sdp offer = new Sdp(body(m));
		InetSocketAddress callee = contacts.get(to);
		reply(m, "100 Trying", "", "");
		if (callee == null && !(" " + offer.types + " ").contains(" " + codec + " ")) {
			reply(m, "488 Not Acceptable Here", "", "");
			log("call " + from + " -> " + to + " refused: payload type " + codec + " not offered");
			return;
		}
		Leg a = new Leg(id, contacts.get(from), to, from, tag(id));
		a.remoteTag = param(header(m, "From"), "tag");
		a.invite = m;
		a.media = new SwitchMedia(this, from, offer.address, offer.event);
		legs.put(id, a);
		if (callee != null) {
			Leg b = new Leg(newId(), callee, from, to, newId());
			b.media = new SwitchMedia(this, to, null, 101);
			a.peer = b;
			b.peer = a;
			a.media.peer = b.media;
			b.media.peer = a.media;
			legs.put(b.id, b);
			b.send("INVITE", 1, SDP, sdp(b.media, offer.types));
			log("call " + from + " -> " + to + ": relayed");
			return;
		}
		a.media.peer = a.media;
		// as a callee on the phone network: it rings after a moment and answers after a while
		timer.schedule(new TimerTask() {
			public void run() {
				ringBack(a);
			}
		}, 1000);
		timer.schedule(new TimerTask() {
			public void run() {
				answer(a);
			}
		}, 3000);
	}

	private synchronized void ringBack(Leg a) {
		if (legs.get(a.id) != a) return;
		reply(a.invite, "180 Ringing", "", "");
		log("call " + a.remote + " -> " + a.local + ": the echo callee rings");
	}

	private synchronized void answer(Leg a) {
		if (legs.get(a.id) != a) return;
		a.answered = true;
		reply(a.invite, "200 OK", SDP, sdp(a.media, String.valueOf(codec)));
		log("call " + a.remote + " -> " + a.local + ": answered by the echo callee, payload type " + codec);
	}

	/** Rings a registered user from a number of the phone network; that caller echoes. */
	private void ring(String from, String user) {
		if (!contacts.containsKey(user)) {
			log("ring " + user + ": not registered");
			return;
		}
		Leg leg = new Leg(newId(), contacts.get(user), from, user, newId());
		leg.media = new SwitchMedia(this, from, null, 101);
		leg.media.peer = leg.media;
		legs.put(leg.id, leg);
		leg.send("INVITE", 1, SDP, sdp(leg.media, String.valueOf(codec)));
		log("ringing " + user + " from " + from);
	}

	/** An answer to an INVITE this switch sent (relay or ring). */
	private void response(String m) {
		Leg leg = legs.get(header(m, "Call-ID"));
		int code = Integer.parseInt(m.substring(8, 11));
		if (leg == null || leg.invite != null || leg.answered || code < 180 || !header(m, "CSeq").endsWith("INVITE")) return;
		String status = m.substring(8, m.indexOf('\r'));
		if (code < 200) {
			if (leg.peer != null) reply(leg.peer.invite, status, "", "");
			return;
		}
		leg.remoteTag = param(header(m, "To"), "tag");
		leg.send("ACK", 1, "", "");
		if (code >= 300) {
			if (leg.peer != null) reply(leg.peer.invite, status, "", "");
			end(leg, "not taken by " + leg.remote + ": " + status);
			return;
		}
		Sdp answer = new Sdp(body(m));
		leg.answered = true;
		leg.media.remote = answer.address;
		leg.media.event = answer.event;
		if (leg.peer != null) {
			leg.peer.answered = true;
			reply(leg.peer.invite, "200 OK", SDP, sdp(leg.peer.media, answer.types));
		}
		log("call " + leg.local + " -> " + leg.remote + ": answered by " + leg.remote + ", payload type " + answer.types);
	}

	/** Drops a call's legs; the other leg gets a BYE, or a CANCEL while it rings. */
	private void end(Leg leg, String why) {
		legs.remove(leg.id);
		leg.media.close();
		Leg peer = leg.peer;
		if (peer != null && legs.remove(peer.id) != null) {
			peer.media.close();
			if (peer.answered) peer.send("BYE", ++peer.cseq, "", "");
			else if (peer.invite == null) peer.send("CANCEL", 1, "", "");
		}
		log("call " + (leg.invite != null ? leg.remote + " -> " + leg.local : leg.local + " -> " + leg.remote) + " " + why);
	}

	/** Answers a client's request, to the address of its Via. */
	private void reply(String request, String status, String headers, String body) {
		String via = header(request, "Via"), to = header(request, "To"), id = header(request, "Call-ID");
		Matcher v = Pattern.compile("UDP ([^:;\\s]+):(\\d+)").matcher(via);
		v.find();
		send(new InetSocketAddress(v.group(1), Integer.parseInt(v.group(2))), "SIP/2.0 " + status + "\r\nVia: " + via + "\r\nFrom: " + header(request, "From")
				+ "\r\nTo: " + to + (to.contains(";tag=") ? "" : ";tag=" + tag(id)) + "\r\nCall-ID: " + id + "\r\nCSeq: " + header(request, "CSeq")
				+ "\r\nContact: <sip:switch@" + host() + ":" + port() + ">\r\n" + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body);
	}

	private String sdp(SwitchMedia media, String types) {
		StringBuilder s = new StringBuilder("v=0\r\no=switch 1 1 IN IP4 " + host() + "\r\ns=-\r\nc=IN IP4 " + host() + "\r\nt=0 0\r\nm=audio " + media.port() + " RTP/AVP " + types + " 101\r\n");
		for (String t : types.split(" "))
			s.append("a=rtpmap:" + t + (t.equals("18") ? " G729/8000" : t.equals("8") ? " PCMA/8000" : " PCMU/8000") + "\r\n");
		return s.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\n").toString();
	}

	/** A dialog (or one request) between this switch and a registered user's contact. */
	private final class Leg {
		final String id;
		final InetSocketAddress contact;
		/** User parts: this switch's side (the other party) and the client's. */
		final String local, remote;
		final String localTag;
		String remoteTag;
		int cseq = 1;
		/** The client's INVITE, when the client called on this leg. */
		String invite;
		Leg peer;
		SwitchMedia media;
		boolean answered;

		Leg(String id, InetSocketAddress contact, String local, String remote, String localTag) {
			this.id = id;
			this.contact = contact;
			this.local = local;
			this.remote = remote;
			this.localTag = localTag;
		}

		void send(String method, int number, String headers, String body) {
			String host = host();
			Switch.this.send(contact, method + " sip:" + remote + "@" + contact.getHostString() + ":" + contact.getPort() + " SIP/2.0\r\n"
					+ "Via: SIP/2.0/UDP " + host + ":" + port() + ";branch=z9hG4bK" + newId() + "\r\n"
					+ "From: <sip:" + local + "@" + host + ">;tag=" + localTag + "\r\n"
					+ "To: <sip:" + remote + "@" + host + ">" + (remoteTag == null ? "" : ";tag=" + remoteTag) + "\r\n"
					+ "Call-ID: " + id + "\r\nCSeq: " + number + " " + method + "\r\n"
					+ "Contact: <sip:" + local + "@" + host + ":" + port() + ">\r\n" + headers
					+ "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body);
		}
	}

	/** What a call's SDP says: media address, voice payload types, telephone-event type. */
	private static final class Sdp {
		InetSocketAddress address;
		String types = "";
		int event = 101;

		Sdp(String body) {
			String ip = null;
			int port = 0;
			for (String line : body.split("\r\n")) {
				if (line.startsWith("c=IN IP4 ")) ip = line.substring(9).trim();
				else if (line.startsWith("m=audio ")) {
					String[] f = line.split(" ");
					port = Integer.parseInt(f[1]);
					types = String.join(" ", Arrays.copyOfRange(f, 3, f.length));
				} else if (line.startsWith("a=rtpmap:") && line.contains(" telephone-event/")) {
					event = Integer.parseInt(line.substring(9, line.indexOf(' ')));
				}
			}
			types = (" " + types + " ").replace(" " + event + " ", " ").trim();
			address = ip == null ? null : new InetSocketAddress(ip, port);
		}
	}

	static String header(String m, String name) {
		int end = m.indexOf("\r\n\r\n");
		for (String line : (end < 0 ? m : m.substring(0, end)).split("\r\n"))
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return line.substring(name.length() + 1).trim();
		return null;
	}

	static String body(String m) {
		int start = m.indexOf("\r\n\r\n");
		return start < 0 ? "" : m.substring(start + 4);
	}

	static String param(String value, String name) {
		Matcher m = Pattern.compile("[;, ]" + name + "=\"?([^\";,]*)").matcher(value);
		return m.find() ? m.group(1) : "";
	}

	static String user(String address) {
		Matcher m = Pattern.compile("sip:([^@>;]*)@").matcher(address);
		return m.find() ? m.group(1) : "";
	}

	static InetSocketAddress address(String contact) {
		Matcher m = Pattern.compile("@([^:;>]+):(\\d+)").matcher(contact);
		m.find();
		return new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2)));
	}

	static String tag(String id) {
		return Integer.toHexString(id.hashCode() ^ 0x5a5a5a5a);
	}

	private String newId() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		b[0] = (byte) 0xff; // neither a STUN request (0x00) nor SIP text
		return b;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
