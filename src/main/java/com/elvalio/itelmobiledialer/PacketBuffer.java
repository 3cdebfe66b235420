/*
 * A mutable byte window shared by the SIP and media code. Writes land at data[offset + length], so
 * the window grows at its end, and clear moves it back to the array start. The fields are public;
 * callers such as the receive threads set length directly after a receive.
 */
package com.elvalio.itelmobiledialer;

import java.io.UnsupportedEncodingException;

/**
 * A byte buffer of fixed capacity for datagrams: the valid bytes are data[offset .. offset +
 * length). Writing past the capacity throws.
 */
public final class PacketBuffer {
	/**
	 * Fixed at construction, since nothing grows it; every append must fit, or arraycopy or the
	 * index throws.
	 */
	public byte[] data;
	public int offset;
	public int length;

	public PacketBuffer(int capacity) {
		data = new byte[capacity];
	}

	/**
	 * A deep copy, so the source may change afterwards.
	 */
	public PacketBuffer(PacketBuffer src) {
		data = src.data.clone();
		offset = src.offset;
		length = src.length;
	}

	/**
	 * The string's UTF-8 bytes.
	 */
	public PacketBuffer(String s) {
		// offset stays 0 and the capacity equals the string's byte length exactly, so nothing more
		// can be appended to this buffer.
		data = bytes(s);
		length = data.length;
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public final PacketBuffer writeByte(int b) {
		// Writes just after the last valid byte: with offset 4 and length 2, the byte goes to
		// data[6].
		data[offset + length++] = (byte) b;
		return this;
	}

	public final void append(PacketBuffer src) {
		// Copies only src's valid window, starting at src.offset, to the end of this one.
		System.arraycopy(src.data, src.offset, data, offset + length, src.length);
		length += src.length;
	}

	public final void append(String s) {
		byte[] b = bytes(s);
		System.arraycopy(b, 0, data, offset + length, b.length);
		length += b.length;
	}

	public final void copyFrom(PacketBuffer src) {
		// clear resets offset to 0 first, so the copy always starts at data[0].
		clear();
		append(src);
	}

	public final void clear() {
		offset = 0;
		length = 0;
	}

	@Override
	public String toString() {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
