/*
 * Builds the G.711 A-law lookup tables once, then encodes and decodes 80-sample frames purely by
 * table lookup. initialize must run before encode or decode, because both read the static tables;
 * getInstance runs it for the caller. encode indexes by the sample's top 13 bits and decode by the
 * code byte.
 */
package com.elvalio.itelmobiledialer;

/**
 * G.711 A-law (payload type 8): one byte per 16-bit sample.
 */
public final class ALawCodec {
	private static final ALawCodec INSTANCE = new ALawCodec();
	/**
	 * Null until initialize has finished; it doubles as the "already built" flag tested at the top
	 * of initialize.
	 */
	private static short[] decodeTable;
	// indexed by the top 13 bits of the sample, read as unsigned
	private static byte[] encodeTable;

	public static synchronized void initialize() {
		if (decodeTable != null) {
			return;
		}
		short[] dec = new short[256];
		for (int i = 0; i < 256; i++) {
			// XOR with 0x55 flips every other bit of the code byte; after that, bit 7 gives the
			// sign and bits 4 to 6 the segment.
			int a = i ^ 0x55;
			int seg = (a & 0x70) >> 4;
			int t = ((a & 0x0f) << 4) + 8;
			if (seg > 0) {
				t = (t + 0x100) << (seg - 1);
			}
			dec[i] = (short) ((a & 0x80) != 0 ? t : -t);
		}
		byte[] enc = new byte[8192];
		for (int i = 0; i < 8192; i++) {
			// Shifting left by 3 into a short and then arithmetically right by 3 sign-extends the
			// 13-bit index, e.g. i = 4096 gives -4096.
			int pcm = (short) (i << 3) >> 3;
			int mask = 0xd5;
			if (pcm < 0) {
				mask = 0x55;
				// -pcm - 1 maps -1 to 0 and -4096 to 4095, so a negative sample never exceeds the
				// 12-bit magnitude range.
				pcm = -pcm - 1;
			}
			int seg = 0;
			// The segment counts the thresholds 32, 64, 128 and so on that the magnitude reaches:
			// 100 passes 32 and 64 but not 128, so seg = 2 and aval = 32 | (25 & 15) = 41.
			while (seg < 8 && pcm >= (0x20 << seg)) {
				seg++;
			}
			int aval = seg >= 8 ? 0x7f : (seg << 4) | ((pcm >> (seg < 2 ? 1 : seg)) & 0x0f);
			enc[i] = (byte) (aval ^ mask);
		}
		// decodeTable is assigned last because initialize treats it as the completion flag, so
		// encodeTable is already in place when the flag is seen.
		encodeTable = enc;
		decodeTable = dec;
	}

	public static ALawCodec getInstance() {
		initialize();
		return INSTANCE;
	}

	/**
	 * Encodes 80 samples into out[outOff .. outOff + 80).
	 */
	public static void encode(short[] pcm, int outOff, byte[] out) {
		for (int i = 0; i < 80; i++) {
			// Masking with 0xffff reads the sample as unsigned before dropping 3 bits, so -1 maps
			// to index 8191 rather than to a negative index.
			out[outOff + i] = encodeTable[(pcm[i] & 0xffff) >> 3];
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
