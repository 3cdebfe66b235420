/*
 * Builds the G.711 mu-law lookup tables once, then encodes and decodes 80-sample frames by table
 * lookup. initialize must come before encode and decode, and getInstance runs it.
 */
package com.elvalio.itelmobiledialer;

/**
 * G.711 mu-law (payload type 0): one byte per 16-bit sample.
 */
public final class MuLawCodec {
	private static final MuLawCodec INSTANCE = new MuLawCodec();
	private static final int BIAS = 0x84;
	private static short[] decodeTable;
	// indexed by the top 14 bits of the sample, read as unsigned
	private static byte[] encodeTable;

	public static synchronized void initialize() {
		if (decodeTable != null) {
			return;
		}
		short[] dec = new short[256];
		for (int i = 0; i < 256; i++) {
			// The complement undoes the bit inversion of mu-law bytes; after it, bit 7 set means
			// negative, bits 4 to 6 are the segment and bits 0 to 3 the step.
			int u = ~i;
			// Example: byte 0xff leaves u with all low bits clear, so t = BIAS = 132 and the
			// sample is 132 - 132 = 0.
			int t = (((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4);
			dec[i] = (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
		}
		byte[] enc = new byte[16384];
		for (int i = 0; i < 16384; i++) {
			// Sign-extends the 14-bit index, so i = 8192 gives -8192.
			int pcm = (short) (i << 2) >> 2;
			int mask = 0xff;
			if (pcm < 0) {
				mask = 0x7f;
				pcm = -pcm;
			}
			// Magnitudes are clipped at 8159 before BIAS >> 2 = 33 is added. The largest sum,
			// 8192, passes every segment bound and takes the 0x7f code.
			pcm = Math.min(pcm, 8159) + (BIAS >> 2);
			int seg = 0;
			while (seg < 8 && pcm >= (0x40 << seg)) {
				seg++;
			}
			int uval = seg >= 8 ? 0x7f : (seg << 4) | ((pcm >> (seg + 1)) & 0x0f);
			enc[i] = (byte) (uval ^ mask);
		}
		encodeTable = enc;
		decodeTable = dec;
	}

	public static MuLawCodec getInstance() {
		initialize();
		return INSTANCE;
	}

	/**
	 * Encodes 80 samples into out[outOff .. outOff + 80).
	 */
	public static void encode(short[] pcm, int outOff, byte[] out) {
		for (int i = 0; i < 80; i++) {
			// Reads the sample as unsigned and then drops 2 bits, so -1 maps to index 16383.
			out[outOff + i] = encodeTable[(pcm[i] & 0xffff) >> 2];
		}
	}

	/**
	 * Decodes len bytes from in[off] into out[0 .. len).
	 */
	public static void decode(byte[] in, int off, int len, short[] out) {
		for (int i = 0; i < len; i++) {
			out[i] = decodeTable[in[off + i] & 0xff];
		}
	}
}
