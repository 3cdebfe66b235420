/*
 * A lazily created singleton that wraps one G.729 encoder and one decoder. It reuses scratch
 * arrays to convert between short samples and the little-endian byte PCM the codec works on.
 */
package com.elvalio.itelmobiledialer;

import org.restcomm.media.codec.g729.Decoder;
import org.restcomm.media.codec.g729.Encoder;

/**
 * G.729 (payload type 18): one 10-byte frame per 10 ms of 8 kHz audio (80 samples), through the
 * restcomm codec, which takes and gives 16-bit little-endian PCM. The encoder has no VAD/DTX, so
 * encode always returns 10; a 2-byte SID frame is decoded as silence. The encoder and the decoder
 * keep state: each is used by one thread (the media sender and the media receiver).
 */
public final class AudioInterface {
	private static AudioInterface instance;
	private final Encoder encoder = new Encoder();
	private final Decoder decoder = new Decoder();
	/**
	 * Scratch space for 80 samples as 160 little-endian bytes. Every encode call shares it, so
	 * encode must not run on two threads at once.
	 */
	private final byte[] pcm = new byte[160];
	/**
	 * A copy of the incoming frame, so the decoder always gets an exact 10-byte array whatever the
	 * offset in the source.
	 */
	private final byte[] frame = new byte[10];

	public static synchronized AudioInterface getInstance() {
		if (instance == null) {
			instance = new AudioInterface();
		}
		return instance;
	}

	/**
	 * Encodes 80 samples into out[outOff .. outOff + 10) and returns the bytes written.
	 */
	public final int encode(short[] samples, byte[] out, int outOff) {
		for (int i = 0; i < 80; i++) {
			// The low byte goes first, then the high byte: sample -2 (0xfffe) becomes 0xfe, 0xff.
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		System.arraycopy(encoder.process(pcm), 0, out, outOff, 10);
		return 10;
	}

	/**
	 * Decodes one frame of len bytes (10, or 2 for SID) at in[off] into 80 samples at
	 * out[frameIdx * 80].
	 */
	public final void decode(byte[] in, int off, int len, short[] out, int frameIdx) {
		int pos = frameIdx * 80;
		// Any length but 10, whether a SID frame or anything shorter, fills the 80 samples with
		// silence and leaves the decoder state untouched.
		if (len != 10) {
			java.util.Arrays.fill(out, pos, pos + 80, (short) 0);
			return;
		}
		System.arraycopy(in, off, frame, 0, 10);
		byte[] decoded = decoder.process(frame);
		for (int i = 0; i < 80; i++) {
			// The low byte is masked so it does not sign-extend; the high byte keeps its sign, so
			// 0xfe, 0xff rebuilds -2.
			out[pos + i] = (short) ((decoded[2 * i] & 0xff) | (decoded[2 * i + 1] << 8));
		}
	}
}
