package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;

import com.elvalio.itelmobiledialer.CallState;
import com.elvalio.itelmobiledialer.PacketBuffer;
import com.elvalio.itelmobiledialer.a.SmsLogEntry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The call engine. It speaks SIP over UDP to the switch at the prefs switch_ip/switch_port
 * (registration, calls, instant messages, presence), runs the STUN exchange that fills stunInfo,
 * sends SMS through SmsSendThread to smsServerAddress, and drives the call's media threads
 * (callController sends, audioController plays).
 */
public final class SipClient {
	final ITelMobileDialerGUI gui;
	StunInfo stunInfo = new StunInfo();
	/** The current call; session.number is its number. */
	SessionState session = new SessionState();
	MediaDataSender callController;
	MediaDataReceiver audioController;

	DatagramSocket sipSocket;
	DatagramSocket natSocket;
	DatagramSocket smsSocket;
	DatagramSocket rtpSocket;
	SocketAddress remoteRtpAddress;
	/** The SMS server; null while unknown. */
	InetSocketAddress smsServerAddress;
	InetSocketAddress[] stunServers = new InetSocketAddress[0];
	int stunServerCount;
	int stunServerIndex;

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

	SmsLogEntry smsLogEntry;
	PacketBuffer ownerId = new PacketBuffer(0);
	PacketBuffer userName = new PacketBuffer(0);
	PacketBuffer displayName = new PacketBuffer(0);

	SipClient(ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	Context getContext() {
		return gui;
	}

	/** Starts or restarts the client: sockets, receive threads, STUN, registration. */
	void start2() {
	}

	/** Registers now. */
	void register() {
	}

	void sendRegisterRefresh(int seconds) {
	}

	/** Starts a STUN round: no reply yet. */
	static void resetStunRound(SipClient client) {
		client.stunInfo = new StunInfo();
		client.stunDone = true;
	}

	static synchronized void deliverStunReply(SipClient client, byte[] data, int length) {
	}

	void loadStunInfo() {
	}

	void switchStunMode() {
	}

	void buildKeepAlive(PacketBuffer packet) {
	}

	/** Removes the tunnel header in place, leaving the payload at data[0]. */
	void processStunHeader(PacketBuffer buffer) {
	}

	void handleTransportPacket(byte[] data, int length) {
	}

	void checkTimeouts() {
	}

	void processRegistrationResponse(PacketBuffer buffer) {
	}

	void handleResponsePacket(PacketBuffer buffer) {
	}

	void processMessageDelivery(PacketBuffer buffer) {
	}

	void sendPacket(DatagramSocket socket, PacketBuffer packet) {
		try {
			socket.send(new DatagramPacket(packet.data, packet.offset, packet.length));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Calls the number. */
	void sendPacket(PacketBuffer number) {
	}

	/** Answers the ringing call. */
	void startSession() {
	}

	/** Hangs up, cancels or rejects the current call. */
	void cleanup() {
	}

	void shutdown() {
		running = false;
		pollEnabled = false;
	}

	/** 0 idle, 1 an incoming call rings, 2 busy. */
	int getCallStatus() {
		return callState == CallState.READY ? 0 : 2;
	}

	void sendSms(String to, String text) {
		if (to != null && to.length() > 0) {
			new SmsSendThread(this, to, text).start();
		}
	}

	/** 100 signup, 101 PIN verification, 102 voice-call verification. */
	void sendRequest(int type, String pin) {
	}

	void addContact(String number) {
	}

	void sendOutgoingMessage(String number, String text) {
	}
}
