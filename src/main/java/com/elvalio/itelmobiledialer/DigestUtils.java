/*
 * Computes MD5 digests as lowercase hex text into a PacketBuffer; SipClient uses it for its digest
 * authorization.
 */
package com.elvalio.itelmobiledialer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
	/**
	 * Writes the MD5 of in's valid bytes into out as 32 lowercase hex characters.
	 */
	public static void digest(PacketBuffer out, PacketBuffer in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(in.data, in.offset, in.length);
			// out is cleared only after in has been fed to the digest, so out and in may be the
			// same buffer.
			out.clear();
			// Each of the 16 digest bytes gives two hex digits, high nibble first, so out needs a
			// capacity of at least 32.
			for (byte b : md.digest()) {
				out.writeByte(Character.forDigit((b >> 4) & 0xf, 16)).writeByte(Character.forDigit(b & 0xf, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
