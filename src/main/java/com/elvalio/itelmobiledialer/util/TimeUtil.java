/*
 * Builds the text from whole hours, then zero-padded minutes and seconds. A non-negative count is
 * expected.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Call-log duration text, in the form of the in-call timer.
 */
public final class TimeUtil
{
	/**
	 * seconds as "mm:ss", with hours in front when there are any: 65 gives "01:05" and 3725
	 * gives "1:02:05".
	 */
	public static String formatDuration(long seconds)
	{
		StringBuilder text = new StringBuilder();
		if (seconds >= 3600)
		{
			// Hours are not padded: 36000 gives "10:00:00", while 600 gives "10:00".
			text.append(seconds / 3600).append(':');
			seconds %= 3600;
		}
		if (seconds / 60 < 10)
			text.append('0');
		text.append(seconds / 60).append(':');
		if (seconds % 60 < 10)
			text.append('0');
		text.append(seconds % 60);
		return text.toString();
	}
}
