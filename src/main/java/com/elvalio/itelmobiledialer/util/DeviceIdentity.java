/*
 * Shared static helpers: one Random for all callers and a date formatter that follows the device
 * locale.
 */
package com.elvalio.itelmobiledialer.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public final class DeviceIdentity {
	/** When true, the media sender sends without pausing between packets. */
	public static boolean burstMode = false;
	private static final Random random = new Random();

	/**
	 * A random int, never negative.
	 */
	public static int nextRandom() {
		// Clearing the sign bit maps a negative int to a non-negative one, for example -1 to
		// 2147483647, so results span 0 to 2^31-1.
		return random.nextInt() & 0x7fffffff;
	}

	/**
	 * Date and time of a timestamp in milliseconds, in the device's locale.
	 */
	public static String formatTime(long millis) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
	}
}
