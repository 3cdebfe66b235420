/*
 * Runs one background thread that captures microphone audio at 8000 Hz, encodes it and sends it as
 * UDP packets on the session's RTP socket, and that also sends telephone-event packets for keys
 * the user presses. The constructor starts the thread at once. run builds one reusable packet
 * buffer, either a plain 12-byte RTP header or the session's prefix bytes with a trailing 2-byte
 * sequence number, and then blocks until wake is called. Other threads steer the loop through
 * shared fields: pause and wake stop and restart capture, hold and mute swap the audio for
 * silence, sendDigit queues a key through dtmfCode, and startTimer makes each voice packet refresh
 * the call duration shown by the dialer. shutdown ends the loop, waits for the thread to exit and
 * then frees the recorder.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.elvalio.itelmobiledialer.ALawCodec;
import com.elvalio.itelmobiledialer.AudioInterface;
import com.elvalio.itelmobiledialer.MuLawCodec;
import com.elvalio.itelmobiledialer.PacketBuffer;
import com.elvalio.itelmobiledialer.util.DeviceIdentity;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class MediaDataSender extends Thread {
	/**
	 * Set true only at the top of run and cleared by shutdown. The send loop, the frame loop and
	 * the paused wait all end once it is false, and shutdown does nothing while it is still false.
	 */
	private volatile boolean running = false;
	/**
	 * Fixed once in the constructor from the session's prefix mode. It selects the packet layout
	 * built in run and decides where each voice packet's sequence number is written.
	 */
	private boolean hasPrefix = false;
	/**
	 * Starts true, so the thread waits for the first wake before it opens the microphone. pause
	 * sets it, and the loop clears it when the wait ends.
	 */
	private volatile boolean paused = true;
	/**
	 * Guarded by waitLock and reset to false each time the paused wait ends, so one wake releases
	 * one wait.
	 */
	private boolean woken = false;
	/**
	 * Built in run over the one reusable buffer and null until then, so retarget only works once
	 * run has got past its setup.
	 */
	private volatile DatagramPacket packet;
    private volatile DatagramPacket heldPacket;
	/**
	 * Pending key code, -1 for none; sendDigit stores 0 to 9 for digits, 10 for '*' and 11 for
	 * '#'. The loop polls it once per pass and resets it to -1 after an event burst and after
	 * every wake.
	 */
	private volatile int dtmfCode = -1;
	/**
	 * Byte count of the tone asset, set as a side effect of loadRbtTone and used by run to wrap
	 * the tone read position.
	 */
	private int rbtLength = 0;
	/**
	 * Created after each wake and released at the next pause or in shutdown; it is null while the
	 * thread is paused.
	 */
	private AudioRecord audioRecord;
	private volatile boolean held = false;
	/**
	 * 0 means the duration display is off; startTimer stamps it and stopTimer clears it.
	 */
	private long timerStart = 0;
	/**
	 * Point the shown duration is measured from; only startTimer writes it.
	 */
	private long startTime;
	private long now;
	private long elapsed;
	private StringBuilder timeText = new StringBuilder();
	/**
	 * Monitor for the paused wait; wake sets woken and notifies under this same lock, so the flag
	 * and the wait cannot miss each other.
	 */
	private Object waitLock = new Object();
	private final AudioManager audioManager;
	/**
	 * SIP client whose fields the thread reads while it runs: socket, remote address, codec and
	 * DTMF payload types, call state and stun settings.
	 */
	private SipClient session;
    /**
     * Receives the formatted call duration text.
     */
    private ITelMobileDialerGUI dialer;

	/**
	 * Takes the session and prefix mode from the dialer and starts the thread. Every field run
	 * needs is assigned before start, so the new thread sees them. The thread then sits in the
	 * paused wait until wake is called.
	 */
	public MediaDataSender(ITelMobileDialerGUI dialer) {
		super("MediaDataSend");
		{
		this.dialer = dialer;
		this.session = dialer.sipClient;
		// Any prefix mode above 0 switches run to the prefix layout instead of plain RTP.
		hasPrefix = session.stunInfo.getPrefixMode() > 0;
		this.audioManager = (AudioManager) dialer.getSystemService(Context.AUDIO_SERVICE);
		
		start();
		}
	}

	/**
	 * Both dtmfCode accessors lock this instance, so a new key from the caller and the loop's
	 * reset to -1 are never applied at the same time.
	 */
	private synchronized void setDtmfCode(int code) {
		{
					dtmfCode = code;
		}
	}

	private synchronized int getDtmfCode() {
		{
					return dtmfCode;
		}
	}

	/**
	 * Reads the whole tone asset with a single read call, taking its size from available(), and
	 * stores that size in rbtLength. On an IOException it returns null, and run then never
	 * substitutes tone frames.
	 */
	private byte[] loadRbtTone() {
		{
					InputStream is;
					byte[] buf = null;
					try {
								is = session.getContext().getAssets().open("rbt.g729");
								rbtLength = is.available();
								buf = new byte[rbtLength];
								is.read(buf);
								is.close();
					}
					catch(IOException e) {
						e.printStackTrace();
						buf = null;
					}
					return buf;
		}
	}

	/**
	 * Takes effect at the top of the next pass: the loop releases the recorder and blocks until
	 * wake. A voice packet or key burst already under way is still sent first.
	 */
	public final void pause() {
		{
		paused = true;
		}
	}

	/**
	 * Maps a key to its event code: '*' to 10, '#' to 11, and any other character by subtracting
	 * '0', so '7' gives 7. A code outside 0 to 11, such as 17 from 'A', matches no branch in run,
	 * so no event packet goes out, though the voice sequence number still moves on by one.
	 */
	public final void sendDigit(char c) {
		{
					if(c == '*') {
						setDtmfCode(10);
					}
					else if(c == '#') {
						setDtmfCode(11);
					}
					else {
						setDtmfCode(c-'0');
					}
		}
	}

	/**
	 * Ends the paused wait; the loop then rebinds socket and destination, drops any pending key
	 * and opens a new recorder before sending again.
	 */
	public final void wake() {
		{
        // woken keeps a wake made before the thread reaches wait, so that wait then returns at once.
        synchronized(waitLock) { woken = true; waitLock.notify(); }

		}
	}

	/**
	 * Points the shared packet at the session's current remote address without waiting for a wake.
	 * Both fields hold the same packet object, so the second call repeats the first. Needs run to
	 * have built the packet.
	 */
	public final void retarget() {
		{
		packet.setSocketAddress(session.remoteRtpAddress);
		heldPacket.setSocketAddress(session.remoteRtpAddress);
		}
	}
	
	/**
	 * Does nothing if run has not yet set running. Otherwise it clears the flag, interrupts the
	 * thread to end a wait or sleep, and joins it before releasing the recorder, so the recorder
	 * is freed only after the loop can no longer read from it. Exceptions from either step are
	 * ignored, including the one raised when the recorder is already null.
	 */
	public final void shutdown() {
		{
		if(!running) return;
		running = false;
		try {
			this.interrupt();
			this.join();
		}
		catch(Exception e) {}
		try {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		catch(Exception e) {
 		}
		}
	}
	
	/**
	 * Stamps both timer fields only while the timer is off, so repeated calls keep the first
	 * start; after stopTimer the next call starts the count again from zero.
	 */
	public final void startTimer() {
		{
		if(timerStart == 0) {
					timerStart = startTime = System.currentTimeMillis();
		}
		}
	}

	/**
	 * Clears only timerStart, which stops display updates; startTime keeps its old value until the
	 * next startTimer.
	 */
	public final void stopTimer() {
		{
		timerStart = 0;
		}
	}

	/**
	 * While held, the microphone audio is replaced by silence before it is encoded.
	 */
	public final void hold() {
		{
		held = true;
		}
	}

	/**
	 * Live microphone audio returns from the next frame read.
	 */
	public final void unhold() {
		{
		held = false;
		}
	}

	/**
	 * Same as sendDigit; the event goes out on the loop's next pass.
	 */
	public final void sendDtmf(char c) {
		sendDigit(c);
	}

	/**
	 * Muting reuses the hold flag, so stopMute and unhold each end both mute and hold.
	 */
	public final void startMute() {
		hold();
	}

	public final void stopMute() {
		unhold();
	}

	@Override
	public final void run() {
		{
		// Urgent audio priority lets Android schedule capture and sends ahead of ordinary threads.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		running = true;
		// Frames per packet, the duplication flag and burst mode are read once, so changes made
		// after the thread starts do not affect it.
		final int frameCount = session.stunInfo.framesPerPacket;
		final boolean duplicate = session.stunInfo.duplicatePackets;
		final boolean burst = DeviceIdentity.burstMode;
		// The tone is loaded once per thread and shared by every call made while it runs.
		final byte[] rbtTone = loadRbtTone();
		int rbtPos = 0;
		int len = 0;
		int hdrLen = 0;
		// Start value of the RTP timestamp; each voice packet advances it by 80 for every frame
		// read, one 10 ms frame at 8000 Hz.
		int rtpTime = 909000;
		DatagramSocket socket;
		// One counter shared by voice and event packets, starting at 1.
		int sequence = 1;
		byte[] buf;

		// In plain mode this value is replaced by 12 below.
		hdrLen = session.stunInfo.getPrefixLength();

		if(hasPrefix) {
			// Prefix layout: the session's prefix, room for 10 bytes per frame, then 2 bytes for
			// the sequence number. A 20-byte prefix with frameCount 2 gives a 42-byte buffer.
			len += hdrLen + frameCount * 10 + 2;
			buf = new byte[len];
			if(hdrLen > 0) {
				PacketBuffer stunBuffer = session.stunInfo.prefixBuffer;
				// The prefix is copied once; later passes only write after it.
				System.arraycopy(stunBuffer.data, stunBuffer.offset, buf, 0, hdrLen);
			}
		}
		else {
			// Plain mode is a 12 byte RTP header plus up to 80 bytes per frame, so frameCount 2 gives 172
			// bytes. Byte 0 of 0x80 is RTP version 2 with no padding, extension or CSRC entries.
			len += 12 + frameCount * 80;
			buf = new byte[len];
			hdrLen = 12;
			buf[0] = (byte) 0x80;
			// Byte 1 starts as 0x12, payload type 18 with no marker; each voice pass overwrites it
			// with the session's current codec type.
			buf[1] = 0x12;

			// Bytes 8 to 11 are a fixed SSRC; every event packet writes the same four bytes, so
			// voice and events share one stream identity.
			buf[8] = 0x19;
			buf[9] = 0x2E;
			buf[10] = 0x20;
			buf[11] = 0x4D;
		}

		// One frame of 80 samples, reused for every recorder read.
		short[] audioData = new short[80];

		// Replaced with the session's current socket after each wake.
		socket = session.rtpSocket;
		// A separate array of the same length as buf; no packet sends from it.
		sendBuffer = new byte[len];
		// Initial length is the whole buffer; each voice pass sets it to the bytes actually
		// filled.
		packet = new DatagramPacket(buf, len);
		// heldPacket is packet itself: while held, its frames carry encoded silence.
		heldPacket = packet;
		// Encoder used only when the session's payload type is 18.
		AudioInterface encoder = AudioInterface.getInstance();

		// Both companding tables are set up here whatever the session uses, since the payload type
		// is read afresh on every frame.
		ALawCodec.initialize();
		MuLawCodec.initialize();

		// Used only as a multiplier of the recorder buffer size.
		int channels = 2;
		int frameLength = 80;
		int bufferSize;
		int encodedLength = 0;

        // Replaced by the voice-communication source after the first wake on API 11 and later.
        int audioSource = MediaRecorder.AudioSource.MIC;

        // Each pass may first handle the paused wait or a repeat send, then sends either one whole
        // key event or one voice packet.
        while(running) {
        	if(this.paused) {
        		// Releasing the recorder frees the microphone while paused; a new one is built
        		// after the wake.
        		if(audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
        		}
            	synchronized(waitLock) {
	                try {
	                    while(!woken) waitLock.wait();
	                }
	                catch(Exception e) {
	                } finally {
	                	// The finally block also runs when shutdown's interrupt ends the wait, so
	                	// the flags reset and the running check below returns.
	                	paused = false;
	                	woken = false;
	                }
                }
            	// Socket and destination are re-read from the session on every wake.
            	socket = session.rtpSocket;
        			packet.setSocketAddress(session.remoteRtpAddress);
    				// A key pressed while paused is dropped here.
    				setDtmfCode(-1);
                // Reached after shutdown's interrupt; returns before a new recorder is opened.
                if(!running) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    					audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    				// With a minimum size of 640 bytes this asks for 640 * 2 * 8 = 10240 bytes of
    				// recorder buffer.
    				bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO , AudioFormat.ENCODING_PCM_16BIT) * channels * 8;
    				audioRecord = new AudioRecord(audioSource, 8000,
    							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

    					audioRecord.startRecording();
        	}
        	else if(duplicate) {
	        		try {
	        			if(held) {
	    						socket.send(heldPacket);
	        			}
	    					else {
	    						socket.send(packet);
	    					}
	        		}
		            catch(Exception e) {
		            	// A failed repeat is dropped; the pass goes on to read and send new audio.
		            }
        	}

            // A pending key turns this pass into a full telephone-event burst: all its packets go
            // out back to back, with no recorder read and no sleep between them.
            if(getDtmfCode() != -1) {
            	int[] states;
                // A new 16-byte packet for each event: a 12-byte RTP header plus a 4-byte event
                // payload.
                byte[] dtmfBuffer = new byte[16];
                DatagramPacket dtmfPacket = new DatagramPacket(dtmfBuffer, 16);
                dtmfPacket.setSocketAddress(session.remoteRtpAddress);
                // state numbers the event's packets from 1; seq starts at the next voice sequence
                // number.
                int state = 1, seq = sequence;
                // Every packet of one event carries the same timestamp, the current voice
                // timestamp; the event does not advance rtpTime.
                int dtmfTimestamp = rtpTime;
                dtmfBuffer[4] = (byte) ((dtmfTimestamp >> 24) & 0xff);
                dtmfBuffer[5] = (byte) ((dtmfTimestamp >> 16) & 0xff);
                dtmfBuffer[6] = (byte) ((dtmfTimestamp >> 8) & 0xff);
                dtmfBuffer[7] = (byte) (dtmfTimestamp & 0xff);
        				// -128 is 0x80, RTP version 2, as in the voice header.
        				dtmfBuffer[0] = -128;
        				
        				// 0xE0 (-32) sets the marker bit with payload type 96, and 0xE5 (-27) sets
        				// it with type 101. The header is written once, so the marker stays set on
        				// every packet of the event.
        				if(session.dtmfPayloadType == 96) {
        					dtmfBuffer[1] = -32;
        				}
        				else {
        					dtmfBuffer[1] = -27;
        				}
                dtmfBuffer[8] = 0x19;
                dtmfBuffer[9] = 0x2E;
                dtmfBuffer[10] = 0x20;
                dtmfBuffer[11] = 0x4D;
                // bytes 12..15: event, end flag, duration; the last packets repeat the end of the event
                while(true) {
                	// seq is written before the switch, so the next seq each branch returns only
                	// takes effect on the following packet.
                	dtmfBuffer[2] = (byte) ((seq >> 8) & 0xff);
                	dtmfBuffer[3] = (byte) (seq & 0xff);
                	// Each branch yields states as {send flag, next state, next seq}, and a flag
                	// of -1 ends the burst without sending. Byte 13 is 0 or 0x80 for the end bit,
                	// and bytes 14 and 15 hold the big-endian duration: 1,64 is 320, 1,-32 is 480,
                	// 2,-128 is 640, 3,32 is 800, 3,-64 is 960 and 4,96 is 1120. dtmfCode is read
                	// again for every packet.
                	switch(getDtmfCode()) {
                	// For key 1 with sequence s, states 1 to 4 all carry s with durations 320,
                	// 320, 320 and 480, and states 5 to 8 carry s+1 to s+4 with 640 to 1120. State
                	// 9 carries s+5 with the end bit and 1280, and states 10 and 11 repeat it as
                	// s+6. State 12 stops the burst after eleven packets, and voice resumes at
                	// s+7.
                	case 1:
	                		if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 1;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Key 2 follows the key 1 pattern, but its three end packets carry duration
                	// 1200 (4,-80) instead of 1280.
                	case 2:
	                		if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80; // 96 + 80:
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 2;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Key 3 sends one more packet: state 9 carries 1200 without the end bit, state
                	// 10 the end bit with 1280, states 11 and 12 repeat it, and state 13 stops the
                	// burst after twelve packets.
                	case 3:
                			if (state > 12) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80; // 4,-80 is 1200, below the end's 1280
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 11:
	                        case 12:
	                            dtmfBuffer[12] = 3;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Keys 4 and 5 match key 1 in every packet apart from the event code.
                	case 4:
                			if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 4;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	case 5:
                			if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 5;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Keys 6, 7 and 9 end one packet sooner: state 8 already has the end bit with
                	// duration 1040 (4,16), states 9 and 10 repeat it, and state 11 stops the
                	// burst after ten packets.
                	case 6:
                			if (state > 10) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                        case 10:
	                            dtmfBuffer[12] = 6;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	case 7:
                			if (state > 10) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                        case 10:
	                            dtmfBuffer[12] = 7;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Key 8 also ends at state 8, but with duration 1120 (4,96), the same value
                	// that key 1 sends without the end bit.
                	case 8:
                			if (state > 10) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                        case 10:
	                            dtmfBuffer[12] = 8;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	case 9:
                			if (state > 10) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                        case 10:
	                            dtmfBuffer[12] = 9;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 16;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Codes 10 ('*') and 11 ('#') match key 2: the end bit from state 9 with
                	// duration 1200.
                	case 10:
                			if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 10;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	case 11:
                			if (state > 11) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                        case 11:
	                            dtmfBuffer[12] = 11;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = -80;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Key 0 runs longest: states 9 and 10 carry 1280 and 1440 without the end bit,
                	// state 11 has the end bit with 1600 (6,64), states 12 and 13 repeat it, and
                	// state 14 stops the burst after thirteen packets.
                	case 0:
                			if (state > 13) {
	                        states = new int[] {-1, state, seq};
	                        break;
	                    }
	                    switch (state) {
	                        case 1:
	                        case 2:
	                        case 3:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        case 4:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 1;
	                            dtmfBuffer[15] = -32; //128 + 64 + 32: 224;  0xE0
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 5:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 2;
	                            dtmfBuffer[15] = -128;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 6:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = 32;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 7:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 3;
	                            dtmfBuffer[15] = -64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 8:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 4;
	                            dtmfBuffer[15] = 96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 9:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = 0;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 10:
	                            dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = 0;
	                            dtmfBuffer[14] = 5;
	                            dtmfBuffer[15] = -96;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 11:
	                        	dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 6;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq + 1};
	                            break;
	                        case 12: 
	                        case 13:
	                        	dtmfBuffer[12] = 0;
	                            dtmfBuffer[13] = -128;
	                            dtmfBuffer[14] = 6;
	                            dtmfBuffer[15] = 64;
	                            states = new int[] {1, state + 1, seq};
	                            break;
	                        default:
	                            states = new int[] {-1, state, seq};
	                            break;
	                    }
	                    break;
                	// Any other code sends nothing and ends the burst at once.
                	default :
                		states = new int[] {-1, state, seq};
                		break;
                	}
                	state = states[1];
                	seq = states[2];
                	// A failed send ends the event early; voice still continues after seq.
                	if(states[0] > 0) {
                		try {
                			socket.send(dtmfPacket);
                		}
    		            catch(Exception e) {
    		            	break;
    		            }
                	}
                	else break;
                }
                // Voice packets continue after the last sequence number the event used.
                sequence = seq + 1;
                // Cleared only after the burst; a key set while the burst runs is followed by the
                // switch from the current state and is then cleared here.
                setDtmfCode(-1);
            }
            else
            {

            // From here len counts payload bytes after the header, not the buffer size.
            len = 0;

            int frameIndex = 0;
            // Reads frames until frameCount of them are in the buffer. continue fetches the next
            // frame, while a break from the switch, a reached count or a cleared running flag
            // falls through to send what is there.
            while(true) {
            if(frameIndex < frameCount && running) {
            	// Reads one 80-sample frame, 10 ms at 8000 Hz; the count it returns is not
            	// checked.
            	audioRecord.read(audioData, 0, frameLength);
            	if(held) java.util.Arrays.fill(audioData, (short) 0);
                // While callInProgress is set and the tone loaded, 10 tone bytes per frame replace
                // the encoded microphone frame, whatever codec the session uses.
                if(session.callInProgress && rbtTone != null) {
                	System.arraycopy(rbtTone, rbtPos , buf, hdrLen + len, 10);
                	// With rbtLength 1000 the position runs 0, 10, and so on up to 990, then
                	// returns to 0, so the last chunk is used before the wrap.
                	if(rbtPos < rbtLength - 10) {
                		rbtPos += 10;
                	}
                	else rbtPos = 0;
                	len += 10;
                	frameIndex++;
                    continue;
                }
                // For payload types other than 18, type 8 selects A-law and type 0 mu-law, each
                // writing 80 bytes per frame; any other type reads a frame but adds nothing.
                if(session.codecPayloadType != 18) {
	                if(session.codecPayloadType == 8) {
	                	ALawCodec.encode(audioData, hdrLen + len, buf);
	                	len += 80;
	                }
	                else if(session.codecPayloadType == 0) {
	                	MuLawCodec.encode(audioData, hdrLen + len, buf);
	                	len += 80;
	                }
	                frameIndex++;
	                continue;
	            }
	            // Type 18 goes through the AudioInterface encoder, which writes at buf[hdrLen +
	            // len] and returns how many bytes it wrote.
	            encodedLength = encoder.encode(audioData, buf, hdrLen + len);
	            // a short (silence) frame ends the packet early
	            switch(encodedLength) {
	            	// A full 10-byte frame keeps filling the packet.
	            	case 10:
	            		len += 10;
	            		frameIndex++;
	            		continue;
	            	// A 2-byte frame is added, and the switch's break falls through to send the
	            	// packet now, even if fewer than frameCount frames were read.
	            	case 2:
	            		len += 2;
	            		frameIndex++;
	            		break;
	            	// A 0-byte frame adds nothing, and the packet is sent with what it already
	            	// holds, possibly only the header.
	            	case 0:
	            		frameIndex++;
	            		break;
	            	default:
	            		// Any other length ends run with this uncaught exception, which stops the
	            		// thread.
	            		throw new RuntimeException("Unknown value returned by AudioInterface.encode");
	            }
            }

            // The prefix layout appends the sequence number low byte first: sequence 258 (0x0102)
            // writes 0x02, then 0x01. Plain RTP writes it big-endian at bytes 2 and 3.
            if(hasPrefix) {
            	buf[hdrLen + len] = (byte) (sequence & 0xff);
            	++len;
            	buf[hdrLen + len] = (byte) ((sequence >> 8) & 0xff);
            	++len;
            } else {
            	// The payload type is refreshed from the session on every packet, with the marker
            	// bit clear.
            	buf[1] = (byte) session.codecPayloadType;
            	buf[2] = (byte) ((sequence >> 8) & 0xff);
                buf[3] = (byte) (sequence & 0xff);
                // Timestamp goes in big-endian at bytes 4 to 7.
                buf[4] = (byte) ((rtpTime >> 24) & 0xff);
                buf[5] = (byte) ((rtpTime >> 16) & 0xff);
                buf[6] = (byte) ((rtpTime >> 8) & 0xff);
                buf[7] = (byte) (rtpTime & 0xff);
            }
    			// While held, heldPacket (the same packet, with silence) goes out.
    			try {
	                if(held) {
	                    heldPacket.setLength(hdrLen + len);
	                    socket.send(heldPacket);
	                } else {
	                    packet.setLength(hdrLen + len);
	                    socket.send(packet);
	                }
    			} catch(Exception e) {
    					// A send failure leaves the frame loop at once, so sequence, timestamp,
    					// timer and sleep are skipped and the next pass reuses the same sequence
    					// number.
    					break;
    			}

            sequence++;

            // Advances by 80 samples per frame read, so 2 frames add 160; frames that cut the
            // packet short with a 2 or 0 return still count.
            rtpTime += audioData.length * frameIndex;

            // Runs on every voice packet once more than 500 ms have passed since startTimer, so
            // the display is refreshed at packet rate rather than once a second.
            if(timerStart > 0) {
	            now = System.currentTimeMillis();
	            if(now - startTime > 500) {
						// The same builder is cleared and refilled on each update, so
						// setDisplayDuration receives a buffer whose contents change later. 3725000
						// ms gives "1:02:05" and 65000 ms gives "01:05"; hours are not padded.
						timeText.setLength(0);
						elapsed = now - startTime;
						if(elapsed > 3600000)
						{
									timeText.append(elapsed / 3600000);
									timeText.append(':');
									elapsed %= 3600000;
						}
						if(elapsed > 60000)
						{
									if(elapsed / 60000 < 10)
									{
												timeText.append('0');
									}
									timeText.append(elapsed / 60000);
									timeText.append(':');
									elapsed %= 60000;
						}
						else
						{
								timeText.append("00:");
						}
						if(elapsed / 1000 < 10)
						{
									timeText.append('0');
						}
						timeText.append(elapsed / 1000);
						dialer.setDisplayDuration(timeText);
	            }
            }

            // Outside burst mode the thread sleeps 5 ms per frame, for example 10 ms for 2 frames,
            // on top of the time the reads took; in burst mode the next pass starts as soon as the
            // send returns.
            if(!burst)
            try {
				// An interrupt here is swallowed; after shutdown the running check at the top of
				// the loop ends the thread.
				Thread.sleep(frameIndex * 5);
			} catch (InterruptedException e) {
			}

            // Leaves the frame loop after one packet; the outer loop then starts the next pass.
            break;
            }
            }
        }
		}
	}
	/**
	 * An array of the packet length, allocated in run; no packet sends from it.
	 */
	byte[] sendBuffer;
}
