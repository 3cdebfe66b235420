/*
 * Runs the client side of SIP registration, calls and messaging as hand-built text over UDP, after
 * a STUN step that must settle first. start opens the sockets and threads and sends the STUN
 * request; the reply, live or stored, reaches stunSettled, which creates the media objects and the
 * registration thread. The switch's requests arrive through handleTransportPacket and answers
 * through processRegistrationResponse and handleResponsePacket. These and the call methods
 * synchronize on this object, which guards the call fields, and finishCall always returns the
 * state to READY and logs the call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.CallState;
import com.elvalio.itelmobiledialer.DigestUtils;
import com.elvalio.itelmobiledialer.PacketBuffer;
import com.elvalio.itelmobiledialer.a.CallLogEntry;
import com.elvalio.itelmobiledialer.a.MessageRecord;
import com.elvalio.itelmobiledialer.a.SmsLogEntry;
import com.elvalio.itelmobiledialer.util.DeviceIdentity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The call engine. It speaks SIP over UDP to the switch at the prefs switch_ip/switch_port
 * (registration, calls, instant messages, presence), runs the STUN exchange that fills stunInfo,
 * sends SMS through SmsSendThread to smsServerAddress, and drives the call's media threads
 * (callController sends, audioController plays).
 *
 * <p>Sockets, all connected to the switch: natSocket sends REGISTER and gets its answers;
 * sipSocket sends every other request (INVITE, ACK, BYE, CANCEL, MESSAGE, SUBSCRIBE) and gets
 * their answers; smsSocket is the Contact, where the switch sends its own requests (an incoming
 * INVITE, BYE, CANCEL, MESSAGE, NOTIFY) and where they are answered. rtpSocket carries the media
 * both ways. The STUN-like reply (see parseStunReply) gives the tunnel and the SMS server's port;
 * with a tunnel in force every datagram to the switch starts with stunInfo.prefixBuffer and every
 * datagram from it with getTrailerLength() bytes that are dropped.
 */
public final class SipClient {
	final ITelMobileDialerGUI gui;
	/**
	 * Replaced whole by resetStunRound and stunSettled rather than edited in place. size() > 0 on
	 * it means a tunnel is in force, which every send and every receive loop checks.
	 */
	StunInfo stunInfo = new StunInfo();
	/** The current call; session.number is its number. */
	SessionState session = new SessionState();
	/**
	 * Both are created in stunSettled and set to null in stop. While callController is null, no
	 * call can start, whether incoming or outgoing.
	 */
	MediaDataSender callController;
	MediaDataReceiver audioController;
	SipRegistrationThread registrationThread;

	/**
	 * All four sockets are opened by start and closed by stop. The first three are connected to
	 * the switch with a 1 s receive timeout; rtpSocket is unconnected, with a 500 ms timeout.
	 */
	DatagramSocket sipSocket;
	DatagramSocket natSocket;
	DatagramSocket smsSocket;
	DatagramSocket rtpSocket;
	/**
	 * Starts out as the switch; applySdp replaces it with the media address from the peer's SDP.
	 */
	SocketAddress remoteRtpAddress;
	/** The SMS server; null while unknown, port 0 when the switch offers none. */
	InetSocketAddress smsServerAddress;
	/**
	 * start sets a single entry, the switch, and resets stunServerCount and stunServerIndex to
	 * match.
	 */
	InetSocketAddress[] stunServers = new InetSocketAddress[0];
	int stunServerCount;
	int stunServerIndex;

	/**
	 * Volatile because the receive, sender and registration threads read these flags without
	 * taking this object's lock.
	 */
	volatile boolean registered;
	volatile boolean running;
	volatile boolean pollEnabled;
	/** True while a STUN round is active. */
	volatile boolean stunDone;
	/** While true the sender sends the ringback asset instead of the microphone. */
	volatile boolean callInProgress;
	/** While true the receiver plays the local ringback instead of the socket. */
	volatile boolean mediaPending;
	/** A CallState value. */
	volatile int callState = CallState.READY;
	/** Negotiated RTP payload types: 18 G.729, 8 A-law, 0 mu-law; telephone-event 96 or 101. */
	int codecPayloadType = 18;
	int dtmfPayloadType = 101;

	/**
	 * Zero-capacity placeholders until start fills them from the prefs; stunRequest appends
	 * userName.
	 */
	PacketBuffer ownerId = new PacketBuffer(0);
	PacketBuffer userName = new PacketBuffer(0);
	PacketBuffer displayName = new PacketBuffer(0);

	private static final String STORED_STUN_REPLY = "StunReply";
	private InetSocketAddress switchAddress;
	private String localIp;
	// registration
	private String registerCallId;
	/**
	 * One counter shared by REGISTER and the call's requests; out-of-dialog requests instead use
	 * CSeq 1 with a new Call-ID each time.
	 */
	private int cseq;
	private int registerExpires;
	private String realm;
	private String nonce;
	private boolean registerAuthorized;
	// the call
	private boolean incoming;
	private String callId;
	private String localTag;
	private String remoteTag;
	private String inviteBranch;
	private int inviteCseq;
	private String invite;
	/**
	 * callStart is when the call was placed or began ringing, and connectedAt when it was answered
	 * (0 until then); finishCall derives the log type and duration from the two.
	 */
	private long callStart;
	private long connectedAt;
	private boolean receiverResumed;
	/** The last INVITE, BYE or CANCEL not yet answered, resent by checkTimeouts. */
	private String pendingRequest;
	private long pendingSince;
	private int pendingTries;
	/** Open MESSAGE and SUBSCRIBE requests by Call-ID: the number, or the service of sendRequest. */
	private final Map<String, String> requests = new HashMap<String, String>();

	SipClient(ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	Context getContext() {
		return gui;
	}

	/** Starts or restarts the client: sockets, receive threads, then STUN, which starts the rest. */
	void start() {
		// Holds the gui's lock, so two starts never interleave; stop also runs inside this lock.
		synchronized (gui) {
			// A restart first tears down the old client without unregistering.
			if (running)
				stop(false);
			try {
				switchAddress = new InetSocketAddress(gui.getSwitchIp(), gui.getSwitchPort());
				stunServers = new InetSocketAddress[] { switchAddress };
				// media goes to the switch until a call's SDP names its peer
				remoteRtpAddress = switchAddress;
				stunServerCount = 1;
				stunServerIndex = 0;
				natSocket = openSocket();
				sipSocket = openSocket();
				smsSocket = openSocket();
				rtpSocket = new DatagramSocket();
				rtpSocket.setSoTimeout(500);
			} catch (Exception e) {
				// Any failure here returns with running still false, so no thread is started; the
				// user sees the error text.
				gui.setStatusIcon(false);
				gui.setErrorText("Cannot reach the switch");
				return;
			}
			// A connected socket's local address is the interface that routes to the switch; it
			// goes into Via, Contact and the SDP.
			localIp = sipSocket.getLocalAddress().getHostAddress();
			ownerId = new PacketBuffer(gui.getOpCode());
			userName = new PacketBuffer(gui.getUsername());
			displayName = new PacketBuffer(gui.getPhone());
			// One Call-ID serves every REGISTER sent after this start; processRegistrationResponse
			// uses it to pick out their answers.
			registerCallId = newId();
			// running is set before the threads start, because their loops exit at once while it
			// is false.
			running = true;
			pollEnabled = true;
			new DataReceiveThread(this, (byte) 0).start();
			new RegistrationReceiveThread(this, (byte) 0).start();
			new ResponseReceiveThread(this, (byte) 0).start();
			gui.setStatusIcon(false);
			gui.setStatusText("Connecting...");
			// STUN goes last: its reply, through deliverStunReply or loadStunInfo, is what starts
			// the media objects and registration.
			new StunSendThread(this, stunRequest()).start();
		}
	}

	private DatagramSocket openSocket() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		// Once connected, the socket accepts datagrams only from the switch, and a send needs no
		// address.
		socket.connect(switchAddress);
		socket.setSoTimeout(1000);
		return socket;
	}

	/** Registers now; a client that has not reached a switch yet starts again with the stored one. */
	void register() {
		if (registrationThread != null)
			registrationThread.setDelay(0);
		else
			gui.dialCurrentNumber();
	}

	void sendRegisterRefresh(int seconds) {
		if (!registered)
			gui.setStatusText("Registering...");
		sendRegister(seconds);
	}

	/** A REGISTER with the last challenge's credentials, if there was one. */
	private synchronized void sendRegister(int expires) {
		String user = gui.getUsername();
		registerExpires = expires;
		// The first REGISTER carries no credentials; once a 401 or 407 has stored a nonce, every
		// REGISTER carries them. registerAuthorized lets processRegistrationResponse tell a
		// refused authenticated try from the first challenge.
		registerAuthorized = nonce != null;
		String headers = "Expires: " + expires + "\r\n";
		if (registerAuthorized)
			headers += "Authorization: " + authorization(user, "REGISTER", "sip:" + switchAddress.getHostString()) + "\r\n";
		// ++cseq and a fresh branch make every REGISTER a new transaction; the From tag comes from
		// the fixed Call-ID, so it stays the same across refreshes.
		send(natSocket, request("REGISTER", user, tagOf(registerCallId), null, registerCallId, ++cseq, natSocket, newBranch(), headers, ""));
	}

	/** RFC 2617 digest (MD5, no qop) of the prefs password. */
	private String authorization(String user, String method, String uri) {
		// HA1 = md5(user:realm:password), HA2 = md5(method:uri), and response =
		// md5(HA1:nonce:HA2); without qop there is no cnonce or nc.
		String response = md5(md5(user + ":" + realm + ":" + gui.getPassword()) + ":" + nonce + ":" + md5(method + ":" + uri));
		return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", response=\"" + response + "\", algorithm=MD5";
	}

	private static String md5(String s) {
		// 32 hex characters fit in the 35-byte buffer.
		PacketBuffer out = new PacketBuffer(35);
		DigestUtils.digest(out, new PacketBuffer(s));
		return out.toString();
	}

	/** Starts a STUN round: no reply yet. */
	static void resetStunRound(SipClient client) {
		// A fresh StunInfo passes deliverStunReply's empty-reply test, so the next reply is taken;
		// stunDone stays true while the round is open.
		client.stunInfo = new StunInfo();
		client.stunDone = true;
	}

	/**
	 * STUN-like request: type 0x0001, body length, magic cookie 2112A442, a 12-byte transaction id,
	 * then a USERNAME attribute (type 0x0006, length, the username). StunSendThread appends random
	 * padding, which the switch ignores.
	 */
	private PacketBuffer stunRequest() {
		PacketBuffer p = new PacketBuffer(1200);
		// Type 0x0001, then a length placeholder of 0 that is patched at the end once the body is
		// known.
		p.writeByte(0).writeByte(1).writeByte(0).writeByte(0);
		p.writeByte(0x21).writeByte(0x12).writeByte(0xa4).writeByte(0x42);
		for (int i = 0; i < 12; i++)
			p.writeByte(DeviceIdentity.nextRandom());
		// The attribute header is type 0x0006 and the username's byte length, high byte first;
		// writeByte keeps only the low 8 bits of each int.
		p.writeByte(0).writeByte(6).writeByte(userName.length >> 8).writeByte(userName.length);
		p.append(userName);
		// The length excludes the 20-byte header: with a 7-byte username the body is 4 + 7 = 11,
		// so data[2] = 0 and data[3] = 11.
		p.data[2] = (byte) ((p.length - 20) >> 8);
		p.data[3] = (byte) (p.length - 20);
		return p;
	}

	/** Takes the first reply of a round (type 0x0101), keeps a copy for loadStunInfo, goes on. */
	static synchronized void deliverStunReply(SipClient client, byte[] data, int length) {
		// Only the first reply of a round is taken. Later replies, replies after stop, datagrams
		// under 20 bytes and any type other than 0x0101 are dropped. Being static synchronized,
		// this locks the class, not the client.
		if (!client.stunInfo.isBufferEmpty() || !client.running || length < 20 || data[0] != 1 || data[1] != 1)
			return;
		StunInfo info = new StunInfo();
		// Copied into info's own buffer, so the reply stays intact whatever happens to data
		// afterwards.
		System.arraycopy(data, 0, info.reply.data, 0, length);
		info.reply.length = length;
		try {
			// Stored so that loadStunInfo can settle from it later; a write failure only loses
			// that fallback.
			FileOutputStream out = client.gui.openFileOutput(STORED_STUN_REPLY, Context.MODE_PRIVATE);
			out.write(data, 0, length);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		client.stunSettled(info);
	}

	/** The reply stored by the last successful round, when no server answers. */
	void loadStunInfo() {
		try {
			FileInputStream in = gui.openFileInput(STORED_STUN_REPLY);
			StunInfo info = new StunInfo();
			// A single read of up to the buffer's capacity. An empty file reads -1, which fails
			// the length check below.
			info.reply.length = in.read(info.reply.data);
			in.close();
			if (info.reply.length > 0)
				stunSettled(info);
		} catch (IOException e) {
			// none stored
		}
	}

	/** No server answered and nothing is stored: probe until one answers, and say so. */
	void switchStunMode() {
		gui.setErrorText("No answer from the switch");
	}

	/** A probe is a new request with a new transaction id. */
	void buildKeepAlive(PacketBuffer packet) {
		packet.copyFrom(stunRequest());
	}

	/**
	 * Reply attributes after the 20-byte header, each type, length, value (big-endian): 0x8001
	 * the tunnel prefix, 0x8002 the length of the header on received datagrams, 0x8003 frames per
	 * packet, 0x8004 duplicate packets (non-zero), 0x8005 the SMS server's port on the switch's
	 * host. Returns that port, 0 if none.
	 */
	private static int parseStunReply(StunInfo info) {
		byte[] d = info.reply.data;
		int smsPort = 0;
		// Walks type-length-value records; i + 4 <= length guarantees a full record header. An
		// 0x8003 record of length 2 at offset 20 fills bytes 20 to 25, so the next record starts
		// at 26.
		for (int i = 20; i + 4 <= info.reply.length; ) {
			int type = u16(d, i), length = u16(d, i + 2), v = i + 4;
			if (type == 0x8001) {
				System.arraycopy(d, v, info.prefixBuffer.data, 0, length);
				info.prefixBuffer.length = length;
			} else if (type == 0x8002) {
				info.trailerLength = u16(d, v);
			} else if (type == 0x8003) {
				info.framesPerPacket = u16(d, v);
			} else if (type == 0x8004) {
				info.duplicatePackets = u16(d, v) != 0;
			} else if (type == 0x8005) {
				smsPort = u16(d, v);
			}
			// Values carry no padding, so the next record begins right after this one's value.
			i = v + length;
		}
		return smsPort;
	}

	private static int u16(byte[] d, int i) {
		return (d[i] & 0xff) << 8 | d[i + 1] & 0xff;
	}

	/** STUN has settled: the media threads take its layout, then registration starts. */
	private void stunSettled(StunInfo info) {
		int smsPort = parseStunReply(info);
		stunInfo = info;
		// stunDone false closes the round.
		stunDone = false;
		// The port is 0 when the reply has no 0x8005 attribute, and sendSms treats that as no SMS
		// server.
		smsServerAddress = new InetSocketAddress(switchAddress.getAddress(), smsPort);
		// The media objects are rebuilt on every settlement; a non-null callController is what
		// lets calls start.
		callController = new MediaDataSender(gui);
		audioController = new MediaDataReceiver(gui);
		registrationThread = new SipRegistrationThread(this);
		registrationThread.start();
	}

	/** Removes the tunnel header in place, leaving the payload at data[0]. */
	void processStunHeader(PacketBuffer buffer) {
		// Clamped, so a datagram shorter than the header ends up empty rather than with a negative
		// length. A trailer of 8 on a 100-byte datagram leaves 92 bytes at data[0].
		int skip = Math.min(stunInfo.getTrailerLength(), buffer.length);
		System.arraycopy(buffer.data, buffer.offset + skip, buffer.data, 0, buffer.length - skip);
		buffer.offset = 0;
		buffer.length -= skip;
	}

	/** A request from the switch, on smsSocket. */
	synchronized void handleTransportPacket(byte[] data, int length) {
		String m = text(data, 0, length);
		// Responses on this socket are ignored; only the switch's requests are handled here.
		if (m.startsWith("SIP/2.0"))
			return;
		// The method is the first word of the request line.
		String method = m.substring(0, m.indexOf(' '));
		String id = header(m, "Call-ID");
		if (method.equals("INVITE")) {
			// An INVITE with the current Call-ID is a retransmission and is dropped, so the call
			// does not ring twice.
			if (id.equals(callId))
				return;
			// Busy unless the client is idle and STUN has settled.
			if (callState != CallState.READY || callController == null) {
				respond(m, "486 Busy Here", "", "");
				return;
			}
			if (!applySdp(body(m))) {
				respond(m, "488 Not Acceptable Here", "", "");
				return;
			}
			incoming = true;
			callId = id;
			invite = m;
			// The local tag comes from the Call-ID, the same tagOf that respond adds to the To, so
			// every answer in this dialog carries one tag.
			localTag = tagOf(id);
			remoteTag = param(header(m, "From"), "tag");
			session.number.copyFrom(new PacketBuffer(user(header(m, "From"))));
			callStart = System.currentTimeMillis();
			connectedAt = 0;
			callState = CallState._180_RINGING;
			respond(m, "180 Ringing", "", "");
			gui.startCallFrame("incoming", session.number.toString());
		} else if (method.equals("BYE") || method.equals("CANCEL")) {
			respond(m, "200 OK", "", "");
			// A BYE ends only a connected call, and a CANCEL only an incoming call that is still
			// ringing; each is answered 200 OK either way.
			if (id.equals(callId) && (method.equals("BYE") ? connectedAt > 0 : incoming && connectedAt == 0)) {
				// The 200 above answers the CANCEL itself; the INVITE still needs its own final
				// answer, 487.
				if (method.equals("CANCEL"))
					respond(invite, "487 Request Terminated", "", "");
				finishCall();
			}
		} else if (method.equals("MESSAGE")) {
			respond(m, "200 OK", "", "");
			String number = user(header(m, "From"));
			MessageRecord record = new MessageRecord();
			record.type = 1;
			record.number = number;
			record.content = body(m);
			record.date = System.currentTimeMillis();
			gui.numberHistory.insertMessage(record);
			broadcastMessage("incomingmessage", new String[] { number, record.content });
		} else if (method.equals("NOTIFY")) {
			respond(m, "200 OK", "", "");
			String number = user(header(m, "From")), b = body(m);
			int note = b.indexOf("<note>");
			// Presence is open when the PIDF body contains <basic>open</basic>; the note is the
			// text between the first <note> and </note>, or "" when there is none.
			gui.numberHistory.updateSubscriber(number, b.contains("<basic>open</basic>") ? 1 : 0, note < 0 ? "" : b.substring(note + 6, b.indexOf("</note>")));
			broadcastMessage("presence", new String[] { number });
		} else if (!method.equals("ACK")) {
			respond(m, "405 Method Not Allowed", "", "");
		}
	}

	private void broadcastMessage(String key, String[] value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(gui).sendBroadcast(intent);
	}

	/** Resends the open call request 1, 2, 4, 8 and 16 s after it was sent; at 32 s gives the call up. */
	synchronized void checkTimeouts() {
		// pendingSince does not move on a resend, so every threshold of 1000 << tries ms counts
		// from the first send.
		if (pendingRequest == null || System.currentTimeMillis() - pendingSince < 1000L << pendingTries)
			return;
		if (++pendingTries > 5) {
			pendingRequest = null;
			if (callState != CallState.READY) {
				gui.postStatusText("No answer from the switch");
				finishCall();
			}
			return;
		}
		// Always on sipSocket, because pending requests are only INVITE, BYE and CANCEL, which
		// leave from it.
		send(sipSocket, pendingRequest);
	}

	synchronized void processRegistrationResponse(PacketBuffer buffer) {
		String m = buffer.toString();
		int code = status(m);
		// Skips provisional answers, answers to other Call-IDs, and every answer once an
		// unregister (expires 0) has been sent, so a late answer cannot mark the client registered
		// again.
		if (code < 200 || !header(m, "Call-ID").equals(registerCallId) || registerExpires == 0)
			return;
		if (code == 401 || code == 407) {
			String challenge = header(m, code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
			String n = param(challenge, "nonce");
			// Retries with credentials on the first challenge or on a new nonce. A second
			// challenge with the same nonce after an authenticated try means the password was
			// refused, and it falls through to the failure branch.
			if (!registerAuthorized || !n.equals(nonce)) {
				realm = param(challenge, "realm");
				nonce = n;
				sendRegister(registerExpires);
				return;
			}
		}
		if (code < 300) {
			String expires = header(m, "Expires");
			registered = true;
			// The server's Expires, when present, sets the refresh interval; otherwise the
			// requested one is used.
			registrationThread.setPollInterval(expires == null ? registerExpires : Integer.parseInt(expires));
			gui.setStatusIcon(true);
			gui.setErrorText("");
			gui.setStatusText("Registered");
		} else {
			registered = false;
			gui.setStatusIcon(false);
			// The status line after "SIP/2.0 ", e.g. "403 Forbidden".
			gui.setErrorText("Registration failed: " + m.substring(8, m.indexOf('\r')));
		}
	}

	/** An answer to a request sent on sipSocket. */
	synchronized void handleResponsePacket(PacketBuffer buffer) {
		String m = buffer.toString();
		if (!m.startsWith("SIP/2.0"))
			return;
		int code = status(m);
		// The method comes from CSeq: "2 INVITE" gives "INVITE".
		String id = header(m, "Call-ID"), method = header(m, "CSeq").replaceAll("^\\d+\\s+", "");
		// A matching Call-ID and CSeq answers the pending request, so checkTimeouts stops
		// resending it; a provisional 1xx counts too.
		if (pendingRequest != null && id.equals(header(pendingRequest, "Call-ID")) && header(m, "CSeq").equals(header(pendingRequest, "CSeq")))
			pendingRequest = null;
		if (method.equals("MESSAGE") || method.equals("SUBSCRIBE")) {
			// Only a final answer takes the entry out of requests; a 1xx leaves it there for the
			// final answer.
			String target = code < 200 ? null : requests.remove(id);
			if (target == null)
				return;
			// the services answer with a text for the user; a number's answer shows only if it failed
			boolean service = target.matches("signup|voicecall|pinverification");
			if (code < 300 && target.equals("pinverification"))
				gui.sendSignupSuccess();
			if (service || code >= 300)
				gui.postStatusText((service ? "" : target + ": ") + (body(m).length() > 0 ? body(m) : m.substring(8, m.indexOf('\r'))));
			return;
		}
		// From here on only answers to this end's own INVITE for the current call matter.
		if (!method.equals("INVITE") || !id.equals(callId) || incoming)
			return;
		if (code < 200) {
			// The first 18x moves TRYING to RINGING and lets the receiver play the local ringback.
			if (code >= 180 && callState == CallState._100_TRYING) {
				callState = CallState._180_RINGING;
				mediaPending = true;
				resumeReceiver();
				gui.setDisplayStatus("Ringing");
			}
			return;
		}
		remoteTag = param(header(m, "To"), "tag");
		// Every final answer is ACKed. After a 2xx the ACK is its own transaction with a new
		// branch; after a failure it reuses the INVITE's branch, following SIP's separate rules
		// for the two.
		send(sipSocket, callRequest("ACK", inviteCseq, code < 300 ? newBranch() : inviteBranch, "", ""));
		if (code >= 300) {
			// 487 is the answer to this end's own CANCEL, so it is not shown as an error.
			if (code != 487)
				gui.postStatusText(m.substring(8, m.indexOf('\r')));
			finishCall();
		} else if (callState != CallState._200_OK) {
			if (applySdp(body(m))) {
				connected();
			} else {
				// An answer with no usable codec or address is accepted and then hung up at once.
				sendPending(callRequest("BYE", ++cseq, newBranch(), "", ""));
				finishCall();
			}
		}
	}

	/** The SMS server's answer: type 0x0181, then 0x0107 status (0 delivered), 0x0103 text. */
	void processMessageDelivery(PacketBuffer buffer, SmsLogEntry entry) {
		byte[] d = buffer.data;
		int status = 1;
		String text = "";
		// The type check sits in the loop condition, so a buffer of any other type yields status 1
		// and empty text and is logged as failed. Records start after the 4-byte header; a 0x0107
		// record with value 0 marks the message delivered.
		for (int i = 4; i + 4 <= buffer.length && u16(d, 0) == 0x0181; ) {
			int tag = u16(d, i), length = u16(d, i + 2);
			if (tag == 0x0107)
				status = d[i + 4];
			else if (tag == 0x0103)
				text = text(d, i + 4, length);
			i += 4 + length;
		}
		// Any non-zero status logs the SMS as failed (type 1).
		entry.type = status == 0 ? 0 : 1;
		gui.numberHistory.insertSms(entry);
		gui.postStatusText(text);
	}

	/** Wraps the packet in the tunnel when one is in force, then sends it. */
	void sendPacket(DatagramSocket socket, PacketBuffer packet) {
		try {
			if (stunInfo.size() > 0) {
				PacketBuffer prefix = stunInfo.prefixBuffer;
				// The payload is moved right by the prefix length first, and then the prefix is
				// written in front; arraycopy handles the overlap. packet is changed in place, so
				// the same buffer must not be passed twice.
				System.arraycopy(packet.data, packet.offset, packet.data, packet.offset + prefix.length, packet.length);
				System.arraycopy(prefix.data, prefix.offset, packet.data, packet.offset, prefix.length);
				packet.length += prefix.length;
			}
			// Built without an address, which the sockets connected by openSocket do not need; on
			// an IOException the datagram is just dropped.
			socket.send(new DatagramPacket(packet.data, packet.offset, packet.length));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Calls the number. */
	synchronized void sendPacket(PacketBuffer number) {
		// Ignored unless the client is idle and STUN has settled.
		if (callState != CallState.READY || callController == null)
			return;
		incoming = false;
		callId = newId();
		localTag = newId();
		remoteTag = null;
		inviteBranch = newBranch();
		// The INVITE's CSeq and branch are kept, because a CANCEL and the ACK of a failure must
		// reuse them.
		inviteCseq = ++cseq;
		session.number.copyFrom(number);
		callStart = System.currentTimeMillis();
		connectedAt = 0;
		callState = CallState._100_TRYING;
		// Through a tunnel only G.729 is offered; otherwise G.729, mu-law and A-law, in that order
		// of preference.
		sendPending(callRequest("INVITE", inviteCseq, inviteBranch, "Content-Type: application/sdp\r\n",
				stunInfo.size() > 0 ? sdp("18") : sdp("18 0 8")));
	}

	/** Answers the ringing call. */
	synchronized void startSession() {
		if (!incoming || callState != CallState._180_RINGING)
			return;
		// The answer offers only the codec that applySdp chose from the caller's offer.
		respond(invite, "200 OK", "Content-Type: application/sdp\r\n", sdp(String.valueOf(codecPayloadType)));
		// connected runs without waiting for the caller's ACK.
		connected();
	}

	/** Hangs up, cancels or rejects the current call. */
	synchronized void cleanup() {
		if (callState == CallState.READY)
			return;
		// A connected call gets a BYE with a new CSeq, an unanswered incoming call a 603 to its
		// INVITE, and an unanswered outgoing call a CANCEL that reuses the INVITE's CSeq and
		// branch.
		if (connectedAt > 0)
			sendPending(callRequest("BYE", ++cseq, newBranch(), "", ""));
		else if (incoming)
			respond(invite, "603 Decline", "", "");
		else
			sendPending(callRequest("CANCEL", inviteCseq, inviteBranch, "", ""));
		// The state resets at once without waiting for the switch; BYE and CANCEL are still resent
		// by checkTimeouts until answered, and its give-up then finds the state READY.
		finishCall();
	}

	private void connected() {
		// mediaPending false switches the receiver from the local ringback to the socket.
		callState = CallState._200_OK;
		connectedAt = System.currentTimeMillis();
		mediaPending = false;
		resumeReceiver();
		callController.wake();
		callController.startTimer();
		gui.setDisplayStatus("Connected");
	}

	/** The receiver is resumed once a call, by the ringing or by the answer. */
	private void resumeReceiver() {
		if (!receiverResumed) {
			audioController.resumePlayback();
			receiverResumed = true;
		}
	}

	/** Ends the call here: media stops, the call screen closes, the call log gets its row. */
	private void finishCall() {
		if (callState == CallState.READY)
			return;
		callController.pause();
		callController.stopTimer();
		audioController.pausePlayback();
		mediaPending = false;
		receiverResumed = false;
		CallLogEntry entry = new CallLogEntry();
		entry.number = session.number.toString();
		entry.date = callStart;
		// 0 is outgoing, 1 an answered incoming call and 2 a missed one; an outgoing call that
		// never connected still logs 0, with duration 0.
		entry.type = !incoming ? 0 : connectedAt > 0 ? 1 : 2;
		// Whole seconds from the answer: 61500 ms gives 61.
		entry.duration = connectedAt > 0 ? (System.currentTimeMillis() - connectedAt) / 1000 : 0;
		gui.numberHistory.insertCallLog(entry);
		// With READY and a null callId, the handlers ignore any later packet of this call.
		callState = CallState.READY;
		callId = null;
		if (connectedAt == 0)
			gui.stopDialogue();
		gui.showCallEnd();
	}

	void shutdown() {
		if (running)
			stop(true);
		gui.setStatusIcon(false);
	}

	/** Ends the call, unregisters if asked, stops every thread and closes the sockets. */
	private void stop(boolean unregister) {
		// cleanup runs first, while the sockets are still open, so the hang-up can still be sent.
		cleanup();
		// The unregister is a REGISTER with expires 0; processRegistrationResponse ignores its
		// answer.
		if (unregister && registered)
			sendRegister(0);
		// running false ends the receive loops; closing the sockets below makes a blocked receive
		// throw at once instead of waiting out its timeout.
		running = false;
		pollEnabled = false;
		stunDone = false;
		registered = false;
		if (registrationThread != null)
			registrationThread.stopRegistration();
		if (callController != null)
			callController.shutdown();
		if (audioController != null)
			audioController.stopThread();
		registrationThread = null;
		callController = null;
		audioController = null;
		natSocket.close();
		sipSocket.close();
		smsSocket.close();
		rtpSocket.close();
	}

	/** 0 idle, 1 an incoming call rings, 2 busy. */
	int getCallStatus() {
		return callState == CallState.READY ? 0 : incoming && callState == CallState._180_RINGING ? 1 : 2;
	}

	void sendSms(String to, String text) {
		if (to == null || to.length() == 0)
			return;
		// With no SMS server known, or port 0 from the switch, the message is logged as failed
		// (type 1) and the user is told.
		if (smsServerAddress == null || smsServerAddress.getPort() == 0) {
			gui.postStatusText(gui.getString(R.string.sms_missing_prompt));
			SmsLogEntry entry = new SmsLogEntry();
			entry.number = to;
			entry.date = System.currentTimeMillis();
			entry.content = text;
			entry.type = 1;
			gui.numberHistory.insertSms(entry);
			return;
		}
		new SmsSendThread(this, to, text).start();
	}

	/**
	 * 100 signup, 101 PIN verification, 102 voice-call verification: a MESSAGE to the switch's
	 * service sip:signup, sip:pinverification (the PIN as body) or sip:voicecall.
	 */
	void sendRequest(int type, String pin) {
		// Any type other than 100 and 101 goes to voicecall; type 101 with PIN 1234 sends a
		// MESSAGE to sip:pinverification with body 1234.
		sendOutOfDialog("MESSAGE", type == 100 ? "signup" : type == 101 ? "pinverification" : "voicecall", "Content-Type: text/plain\r\n", pin == null ? "" : pin);
	}

	/** Watches the number's presence; the switch's NOTIFYs update the subscriber table. */
	void addContact(String number) {
		sendOutOfDialog("SUBSCRIBE", number, "Event: presence\r\nAccept: application/pidf+xml\r\nExpires: 3600\r\n", "");
	}

	void sendOutgoingMessage(String number, String text) {
		sendOutOfDialog("MESSAGE", number, "Content-Type: text/plain\r\n", text);
	}

	/** Sent from a thread of its own: the callers run on the UI thread. */
	private void sendOutOfDialog(final String method, final String to, final String headers, final String body) {
		new Thread("SipRequest") {
			public void run() {
				// The Call-ID is put into requests before the send, so its answer always finds the
				// entry.
				String id = newId();
				synchronized (SipClient.this) {
					requests.put(id, to);
				}
				// Each request is a dialog of its own: a new Call-ID, a new From tag, CSeq 1 and
				// no To tag.
				send(sipSocket, request(method, to, newId(), null, id, 1, sipSocket, newBranch(), headers, body));
			}
		}.start();
	}

	// --- SIP text

	private String callRequest(String method, int number, String branch, String headers, String body) {
		return request(method, session.number.toString(), localTag, remoteTag, callId, number, sipSocket, branch, headers, body);
	}

	/** A request to the switch; its Via names the socket it leaves from, where the answer comes. */
	private String request(String method, String to, String fromTag, String toTag, String id, int number, DatagramSocket via, String branch, String headers, String body) {
		String host = switchAddress.getHostString(), me = gui.getUsername();
		// REGISTER's Request-URI is the switch itself and every other request's is to@switch, e.g.
		// INVITE sip:5550100@host SIP/2.0. rport asks the switch to reply to the port it saw, and
		// Content-Length counts UTF-8 bytes, not characters.
		return method + (method.equals("REGISTER") ? " sip:" : " sip:" + to + "@") + host + " SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP " + localIp + ":" + via.getLocalPort() + ";branch=" + branch + ";rport\r\n"
				+ "Max-Forwards: 70\r\n"
				+ "From: <sip:" + me + "@" + host + ">;tag=" + fromTag + "\r\n"
				+ "To: <sip:" + to + "@" + host + ">" + (toTag != null ? ";tag=" + toTag : "") + "\r\n"
				+ "Call-ID: " + id + "\r\nCSeq: " + number + " " + method + "\r\n"
				+ contact() + headers + "Content-Length: " + bytes(body).length + "\r\n\r\n" + body;
	}

	/** Answers a request from the switch (on smsSocket); the To gets the dialog's tag. */
	private void respond(String request, String status, String headers, String body) {
		String to = header(request, "To");
		// Via, From, Call-ID and CSeq are copied from the request unchanged so the switch can
		// match the answer to its transaction; only the first Via is copied, because header
		// returns the first one.
		send(smsSocket, "SIP/2.0 " + status + "\r\n"
				+ "Via: " + header(request, "Via") + "\r\n"
				+ "From: " + header(request, "From") + "\r\n"
				+ "To: " + to + (to.contains(";tag=") ? "" : ";tag=" + tagOf(header(request, "Call-ID"))) + "\r\n"
				+ "Call-ID: " + header(request, "Call-ID") + "\r\nCSeq: " + header(request, "CSeq") + "\r\n"
				+ contact() + headers + "Content-Length: " + bytes(body).length + "\r\n\r\n" + body);
	}

	private String contact() {
		// Names smsSocket, so the switch sends its new and in-dialog requests there, to
		// handleTransportPacket.
		return "Contact: <sip:" + gui.getUsername() + "@" + localIp + ":" + smsSocket.getLocalPort() + ">\r\n";
	}

	/** The SDP of this end: rtpSocket, the given payload types, telephone-event 101. */
	private String sdp(String payloadTypes) {
		// callStart serves as the session id, and the media port is rtpSocket's.
		StringBuilder s = new StringBuilder("v=0\r\no=- ").append(callStart).append(" 1 IN IP4 ").append(localIp)
				.append("\r\ns=-\r\nc=IN IP4 ").append(localIp).append("\r\nt=0 0\r\nm=audio ").append(rtpSocket.getLocalPort())
				.append(" RTP/AVP ").append(payloadTypes).append(" 101\r\n");
		// Every offered type gets an rtpmap; 18 also gets annexb=no, matching an encoder without
		// VAD.
		for (String type : payloadTypes.split(" "))
			s.append("a=rtpmap:").append(type).append(type.equals("18") ? " G729/8000\r\na=fmtp:18 annexb=no" : type.equals("8") ? " PCMA/8000" : " PCMU/8000").append("\r\n");
		// ptime is frames per packet times 10 ms, so 2 frames give ptime 20.
		return s.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\na=ptime:").append(stunInfo.framesPerPacket * 10).append("\r\n").toString();
	}

	/**
	 * Takes the peer's media address, the first payload type of its list that this end plays (only
	 * 18 through a tunnel, which carries no payload type) and its telephone-event type.
	 */
	private boolean applySdp(String sdp) {
		String ip = null;
		int port = 0, codec = -1, dtmf = 101;
		for (String line : sdp.split("\r\n")) {
			if (line.startsWith("c=IN IP4 ")) {
				ip = line.substring(9).trim();
			} else if (line.startsWith("m=audio ")) {
				String[] f = line.split(" ");
				port = Integer.parseInt(f[1]);
				// Takes the first type in the peer's order that this end plays: m=audio 4000
				// RTP/AVP 0 18 101 picks 0 without a tunnel and 18 with one.
				for (int i = 3; i < f.length && codec < 0; i++)
					if (f[i].equals("18") || stunInfo.size() == 0 && (f[i].equals("0") || f[i].equals("8")))
						codec = Integer.parseInt(f[i]);
			} else if (line.startsWith("a=rtpmap:") && line.contains(" telephone-event/")) {
				// The payload number lies between "a=rtpmap:" and the first space: 96 from
				// a=rtpmap:96 telephone-event/8000.
				dtmf = Integer.parseInt(line.substring(9, line.indexOf(' ')));
			}
		}
		// With no c= line or no playable codec, the SDP is rejected and the current media settings
		// stay as they were.
		if (ip == null || codec < 0)
			return false;
		codecPayloadType = codec;
		dtmfPayloadType = dtmf;
		remoteRtpAddress = new InetSocketAddress(ip, port);
		return true;
	}

	private void sendPending(String request) {
		// Only one request is tracked; a new one replaces any that is still unanswered.
		pendingRequest = request;
		pendingSince = System.currentTimeMillis();
		pendingTries = 0;
		send(sipSocket, request);
	}

	private void send(DatagramSocket socket, String message) {
		PacketBuffer packet = new PacketBuffer(1400);
		packet.append(message);
		sendPacket(socket, packet);
	}

	private static int status(String m) {
		// The three digits after "SIP/2.0 "; a request gives 0, which is below every 200 check in
		// the callers.
		return m.startsWith("SIP/2.0 ") ? Integer.parseInt(m.substring(8, 11)) : 0;
	}

	/** A header's value (the first one of that name), null if the message has none. */
	private static String header(String m, String name) {
		// Only the head is searched, so body lines never match. Names compare case-insensitively,
		// and the colon must follow the name directly.
		int end = m.indexOf("\r\n\r\n");
		for (String line : (end < 0 ? m : m.substring(0, end)).split("\r\n"))
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1))
				return line.substring(name.length() + 1).trim();
		return null;
	}

	private static String body(String m) {
		int start = m.indexOf("\r\n\r\n");
		return start < 0 ? "" : m.substring(start + 4);
	}

	/** name=value or name="value" in a header, "" if absent. */
	private static String param(String value, String name) {
		// The name must follow a semicolon, comma or space, so it does not match inside a longer
		// name. The value ends at a quote, semicolon or comma: nonce from Digest realm="x",
		// nonce="abc" is abc.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;, ]" + name + "=\"?([^\";,]*)").matcher(value);
		return m.find() ? m.group(1) : "";
	}

	/** The user part of a From or To, e.g. 5550100 of "<sip:5550100@host>;tag=1". */
	private static String user(String address) {
		int start = address.indexOf("sip:") + 4;
		return address.substring(start, address.indexOf('@', start));
	}

	private static String newId() {
		// Two random values in hex, each at most 8 characters.
		return Integer.toHexString(DeviceIdentity.nextRandom()) + Integer.toHexString(DeviceIdentity.nextRandom());
	}

	private static String newBranch() {
		// z9hG4bK is the fixed prefix SIP uses to mark a branch as unique per transaction.
		return "z9hG4bK" + newId();
	}

	private static String tagOf(String id) {
		// The same Call-ID always gives the same tag, which keeps REGISTER From tags and dialog To
		// tags stable without storing them.
		return Integer.toHexString(id.hashCode());
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
