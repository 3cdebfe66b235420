/*
 * Plays a call's incoming audio. The thread receives RTP datagrams from the session's rtpSocket
 * into a ten-slot ring, drops repeated sequence numbers and keeps the slots sorted. Once more than
 * minJitterDepth packets are queued, it decodes the oldest by payload type (18, 0 mu-law or 8
 * A-law) into 80-sample PCM frames written to an 8 kHz AudioTrack. It waits paused until
 * resumePlayback, and each resume re-reads the socket and resets the ring. While the session
 * reports media pending, it loops a ringback asset instead. stopThread ends the loop and releases
 * the track.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.elvalio.itelmobiledialer.ALawCodec;
import com.elvalio.itelmobiledialer.AudioFlags;
import com.elvalio.itelmobiledialer.AudioInterface;
import com.elvalio.itelmobiledialer.MuLawCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class MediaDataReceiver extends Thread
{

	/**
	 * gui.sipClient must already be set, because useOffsetEncoding and headerLength are fixed from
	 * its stunInfo here and never re-read.
	 */
	public MediaDataReceiver(ITelMobileDialerGUI gui)
	{
		super("MediaDataRecv");
		volume = AudioTrack.getMaxVolume();
		testFile = new File("sdcard/test.raw");
		paused = true;
		decodeIndex = 0;
		pcmFrame = new short[80];
		emptyEncoded = new byte[160];
		ringbackPos = 0;
		ringbackLength = 0;
		threshold = 200D;
		scaleMultiplier = 1;
		reserved = 0;
		mode = 1;
		audioManager = (AudioManager)gui.getSystemService(Context.AUDIO_SERVICE);
		// isSamsung turns on the fivefold gain and envelope tracking in decodeFrame. It holds on
		// API 14 and later for models whose name contains one of these markers.
		isSamsung = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && (android.os.Build.MODEL.contains("SAMSUNG") || android.os.Build.MODEL.contains("SPH-") || android.os.Build.MODEL.contains("SGH-") || android.os.Build.MODEL.contains("GT-"));
		syncLock = new Object();
		audioCodec = AudioInterface.getInstance();
		aLawCodec = ALawCodec.getInstance();
		muLawCodec = MuLawCodec.getInstance();
		activity = gui;
		session = gui.sipClient;
		useOffsetEncoding = session.stunInfo.size() > 0;
		duplicateFilter = new int[20];
		seqNumbers = new int[10];
		packetSizes = new int[10];
		jitterBuffer = new byte[10][];
		for(int i = 0; i < 10; i++)
			jitterBuffer[i] = new byte[0xd4];

		minJitterDepth = 5;
		headerLength = session.stunInfo.getTrailerLength();
		// A mono 16-bit stream on the voice-call stream, using the platform's minimum buffer size
		// for 8000 Hz.
		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(volume, volume);
		// The thread is started last, after every field that run uses has been set.
		start();
	}

	/**
	 * Swaps the sequence number, size and buffer together, so a slot's three values stay matched.
	 * The buffers are swapped by reference, not copied.
	 */
	private void swapBufferSlots(int i, int j)
	{
		int tmp = seqNumbers[i];
		seqNumbers[i] = seqNumbers[j];
		seqNumbers[j] = tmp;
		tmp = packetSizes[i];
		packetSizes[i] = packetSizes[j];
		packetSizes[j] = tmp;
		byte slot[] = jitterBuffer[i];
		jitterBuffer[i] = jitterBuffer[j];
		jitterBuffer[j] = slot;
	}

	/**
	 * Decodes one frame into pcmFrame by RTP payload type: 18 via audioCodec, 0 as mu-law, 8
	 * as A-law.
	 */
	private void decodeFrame(byte data[], int offset, int length)
	{
		if(!AudioFlags.bypass)
		{
			if(session.codecPayloadType == 18)
				audioCodec.decode(data, offset, length, pcmFrame, decodeIndex);
			else
			if(session.codecPayloadType == 0)
			{
				MuLawCodec.decode(data, offset, length, pcmFrame);
			} else
			if(session.codecPayloadType == 8)
			{
				ALawCodec.decode(data, offset, length, pcmFrame);
			}
			decodeIndex++;
			// decodeIndex goes from 0 to 1 and is reset below, so every decoded frame is written
			// at once as one 80-sample write.
			if(decodeIndex == 1)
			{
				if(isSamsung)
				{
					double minEnvelope = 30000D;
					for(int n = 0; n < 80; n += 5)
					{
						// The envelope is a running average taken every fifth sample, with weight
						// 0.03 on the new magnitude. A reading above threshold resets hangover to
						// scaleMultiplier*6000/5, which is 1200 with the multiplier at 1. Each
						// quieter reading counts it down by one.
						envelope = 0.03D * Math.abs(pcmFrame[n]) + 0.97D * envelope;
						if(envelope < minEnvelope)
							minEnvelope = envelope;
						if(envelope > threshold)
							hangover = (scaleMultiplier * 6000) / 5;
						else
						if(hangover > 0)
							hangover--;
					}

					// amplify by 5, clipping at the 16-bit range
					for(int n = 0; n < 80; n++)
					{
						short sample = pcmFrame[n];
						// 6550 is the largest magnitude whose fivefold value, 32750, stays inside
						// the 16-bit range.
						if(sample > 6550)
							pcmFrame[n] = 32750;
						else
						if(sample < -6550)
							pcmFrame[n] = -32750;
						else
							pcmFrame[n] = (short)(sample * 5);
					}

					// The threshold adapts only when the frame's lowest envelope is more than
					// twice it or less than half of it. It then moves toward that minimum at rate
					// 80/100000 = 0.0008 when scaleMultiplier is 1.
					double rate = 80D / (double)(100000 * scaleMultiplier);
					if(minEnvelope > 2D * threshold || minEnvelope < threshold / 2D)
						threshold = minEnvelope * rate + (1.0D - rate) * threshold;
				}
				audioTrack.write(pcmFrame, 0, 80);
				decodeIndex = 0;
				// Playback starts on the first written frame.
				if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
					audioTrack.play();
			}
		}
	}

	/**
	 * Called after run has received a packet into the slot after jitterPos. It records that
	 * packet's sequence number and length, sorts it into place, then plays out the oldest packets
	 * while more than minJitterDepth are queued. packetBase is the slot played last, and the
	 * pending slots follow it up to jitterPos.
	 */
	private void insertPacket(int seq, int length)
	{
		// This is the same slot run received into, (jitterPos + 1) % 10, so advancing jitterPos
		// claims that data without copying.
		jitterPos = (jitterPos + 1) % 10;
		int slot = jitterPos;
		packetSizes[slot] = length;
		seqNumbers[slot] = seq;
		// keep the ring buffer ordered by sequence number
		if(jitterPos >= packetBase)
		{
			int pos = slot;
			while(pos > packetBase + 1 && seqNumbers[pos] < seqNumbers[pos - 1]) 
			{
				swapBufferSlots(pos, pos - 1);
				pos--;
			}
		} else
		{
			int pos = slot;
			while(pos > 0 && seqNumbers[pos] < seqNumbers[pos - 1]) 
			{
				swapBufferSlots(pos, pos - 1);
				pos--;
			}
			// When the new packet sinks to slot 0 but is older than slot 9, it crosses the wrap.
			// It moves to slot 9 and keeps sinking toward packetBase + 1.
			if(pos == 0 && packetBase + 1 < 10 && seqNumbers[0] < seqNumbers[9])
			{
				swapBufferSlots(0, 9);
				int wrapPos = 9;
				while(wrapPos > packetBase + 1 && seqNumbers[wrapPos] < seqNumbers[wrapPos - 1]) 
				{
					swapBufferSlots(wrapPos, wrapPos - 1);
					wrapPos--;
				}
			}
		}
		// Example: packetBase 2 and jitterPos 9 give 7 buffered. With depth starting at 5, two
		// packets play, depth rising to 7, and the loop stops. Only the packets beyond
		// minJitterDepth are played.
		int depth = minJitterDepth;
		int buffered = jitterPos - packetBase;
		if(buffered < 0)
			buffered += 10;
		do
		{
			if(depth >= buffered)
				break;
			int firstSeq = seqNumbers[packetBase];
			packetBase = (packetBase + 1) % 10;
			// The gap to the previous packet sets how many times this payload is decoded, capped
			// at 2. Previous seq 100 and next 101 decode it once; 102 or 110 decode it twice; a
			// repeat of 100 decodes it zero times.
			if(seqNumbers[packetBase] - firstSeq > 2)
				firstSeq = seqNumbers[packetBase] - 2;
			int frameSeq = firstSeq;
			while(frameSeq < seqNumbers[packetBase]) 
			{
				// Without offset encoding, the 12-byte RTP fixed header is skipped. With it, the
				// payload starts at headerLength and the last two bytes, which hold the sequence
				// number, are excluded.
				int offset = 12;
				int size = packetSizes[packetBase];
				byte packet[] = jitterBuffer[packetBase];
				int payloadStart = headerLength;
				int payloadLength = size - headerLength;
				if(useOffsetEncoding)
				{
					payloadLength -= 2;
					offset = 0;
				} else
				// padding flag set: the last byte holds the padding length
				if(payloadLength > 0 && (packet[payloadStart] & 0x20) > 0)
					payloadLength -= packet[(payloadStart + payloadLength) - 1] & 0xff;
				// Each pass takes an 80-byte chunk when the codec is not 18, else a 10-byte chunk,
				// else a 2-byte tail; it stops when fewer than 2 bytes remain.
				do
				{
					if(offset + 79 < payloadLength && session.codecPayloadType != 18)
					{
						decodeFrame(packet, payloadStart + offset, 80);
						offset += 80;
						continue;
					}
					if(offset + 9 < payloadLength)
					{
						decodeFrame(packet, payloadStart + offset, 10);
						offset += 10;
						continue;
					}
					if(offset + 1 >= payloadLength)
						break;
					decodeFrame(packet, payloadStart + offset, 2);
					offset += 2;
				} while(true);
				frameSeq++;
			}

			depth++;
		} while(true);
	}

	/**
	 * Clears the ring and the track's queued audio before a new stream. The sequence slots go back
	 * to zero. It also reloads the ringback asset, so the file is read again on every resume.
	 */
	private void resetBuffers()
	{
		for(int i = 0; i < 10; i++)
		{
			seqNumbers[i] = 0;
			packetSizes[i] = 0;
		}

		jitterPos = 0;
		packetBase = 0;
		decodeIndex = 0;
		audioTrack.flush();
		ringbackTone = loadRingbackTone();
	}

	/**
	 * Reads the whole "rbt.g729" asset and sets ringbackLength; returns null if it cannot be
	 * opened or read.
	 */
	private byte[] loadRingbackTone()
	{
		byte data[] = null;
		try
		{
			android.content.res.AssetManager assetManager = session.getContext().getAssets();
			java.io.InputStream inputStream = assetManager.open("rbt.g729");
			// The array is sized from available() and then filled by one read call.
			ringbackLength = inputStream.available();
			data = new byte[ringbackLength];
			inputStream.read(data);
			inputStream.close();
		}
		catch(java.io.IOException e)
		{
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Stop, flush and play discard the queued audio and restart output from empty.
	 */
	public final void restartPlayback()
	{
		audioTrack.stop();
		audioTrack.flush();
		audioTrack.play();
	}

	public final void setSocket(DatagramSocket datagramSocket)
	{
		socket = datagramSocket;
	}

	public final void pausePlayback()
	{
		paused = true;
	}

	/**
	 * Wakes the run loop waiting in the paused branch; resumed keeps a resume made before the loop
	 * reaches its wait, so that wait then returns at once.
	 */
	public final void resumePlayback()
	{
		synchronized(syncLock)
		{
			resumed = true;
			syncLock.notify();
		}
	}

	public final void stopThread()
	{
		// running is set only inside run, so a call made before the thread reaches run does
		// nothing. The interrupt breaks the wait in the paused branch, and the track is stopped
		// and released only after join returns.
		if(running)
		{
			running = false;
			try
			{
				interrupt();
				join();
				android.util.Log.d("MobileDialer", getName() + " exited successully.");
			}
			catch(java.lang.InterruptedException e)
			{
			}
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	public final void enableBluetoothSco()
	{
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}

	public final void disableBluetoothSco()
	{
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
	}

	public final void enableSpeakerphone()
	{
		audioManager.setSpeakerphoneOn(true);
	}

	public final void disableSpeakerphone()
	{
		audioManager.setSpeakerphoneOn(false);
	}

	public final void startBluetooth()
	{
		enableBluetoothSco();
	}

	public final void stopBluetooth()
	{
		disableBluetoothSco();
	}

	public final void startSpeaker()
	{
		enableSpeakerphone();
	}

	public final void stopSpeaker()
	{
		disableSpeakerphone();
	}

	public final void run()
	{
		// Urgent-audio priority for the thread that both receives and plays.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		running = true;
		byte initialData[] = new byte[0xd4];
		DatagramPacket datagramPacket = new DatagramPacket(initialData, initialData.length);
		// The socket is taken from the session here and again on every resume, which replaces any
		// value given to setSocket at those points.
		socket = session.rtpSocket;
		try
		{
			// If the file cannot be opened, the error is printed and the loop runs anyway. The
			// stream is closed after the loop.
			dumpStream = new FileOutputStream(testFile);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		while(running) 
		{
			// While media is pending, loops the ringback asset in 10-byte frames. ringbackTone
			// stays null until the first resetBuffers, so nothing plays before the first resume.
			if(session.mediaPending && ringbackTone != null)
			{
				audioCodec.decode(ringbackTone, ringbackPos, 10, pcmFrame, decodeIndex);
				audioTrack.write(pcmFrame, 0, 80);
				// Example: with a 1000-byte asset, positions go 0, 10, …, 990 and then back to 0.
				ringbackPos = ringbackPos >= ringbackLength - 10 ? 0 : ringbackPos + 10;
				decodeIndex = 0;
				if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
					audioTrack.play();
			} else
			{
				if(paused)
				{
					// While paused, the track pauses and the volume keys move to the ring stream.
					// They return to the voice-call stream after the resume.
					audioTrack.pause();
					activity.setVolumeControlStream(AudioManager.STREAM_RING);
					synchronized(syncLock)
					{
						try
						{
							while(!resumed)
								syncLock.wait();
						}
						catch(java.lang.InterruptedException e) { }
						finally
						{
							paused = false;
							resumed = false;
						}
					}
					socket = session.rtpSocket;
					resetBuffers();
					activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				}
				// Receiving straight into the next ring slot lets insertPacket take it without a
				// copy. If the packet is skipped, the slot is simply reused next time.
				byte slot[] = jitterBuffer[(jitterPos + 1) % 10];
				datagramPacket.setData(slot);
				try
				{
					socket.receive(datagramPacket);
				}
				catch(java.lang.Exception e)
				{
					android.util.Log.e("MobileDialer", e.getMessage(), e);
					continue;
				}
				int length = datagramPacket.getLength();
				// A packet too short to hold the header plus a sequence number is skipped.
				if(length < headerLength + (useOffsetEncoding ? 2 : 12))
					continue;
				int seq;
				// With offset encoding, the 16-bit sequence number sits in the last two bytes, low
				// byte first. Otherwise it is RTP bytes 2–3, high byte first.
				if(useOffsetEncoding)
					seq = (slot[datagramPacket.getLength() - 1] & 0xff) << 8 | slot[datagramPacket.getLength() - 2] & 0xff;
				else
					seq = (slot[2] & 0xff) << 8 | slot[3] & 0xff;
				boolean isNew = true;
				// The filter keeps the last seq seen for each value of seq % 20. For example, 105
				// and 125 share an entry, so a repeat is caught only until a later seq with the
				// same remainder replaces it.
				if(duplicateFilter[seq % 20] == seq)
					isNew = false;
				else
					duplicateFilter[seq % 20] = seq;
				if(isNew)
					insertPacket(seq, length);
			}
		}
		try
		{
			if(dumpStream != null)
				dumpStream.close();
		}
		catch(java.io.IOException e) { }
	}

	private volatile boolean running;
	private int seqNumbers[];
	private int packetSizes[];
	private byte jitterBuffer[][];
	/**
	 * Slot of the newest stored packet in the ring.
	 */
	private int jitterPos;
	/**
	 * Slot of the packet played last; pending packets follow it up to jitterPos.
	 */
	private int packetBase;
	private int headerLength;
	private int minJitterDepth;
	private volatile boolean paused;
	/**
	 * Guarded by syncLock and cleared together with paused once the wait ends.
	 */
	private boolean resumed;
	private AudioInterface audioCodec;
	private ALawCodec aLawCodec;
	private MuLawCodec muLawCodec;
	private int decodeIndex;
	private short pcmFrame[];
	private byte emptyEncoded[];
	private float volume;
	private int ringbackPos;
	private int ringbackLength;
	byte ringbackTone[];
	double threshold;
	private boolean useOffsetEncoding;
	File testFile;
	FileOutputStream dumpStream;
	public static int hangover;
	double envelope;
	int scaleMultiplier;
	private int reserved;
	DatagramSocket socket;
	private final int mode;
	private SipClient session;
	private final boolean isSamsung;
	private Activity activity;
	private AudioManager audioManager;
	private Object syncLock;
	private final int duplicateFilter[];
	private AudioTrack audioTrack;
}
