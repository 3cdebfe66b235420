/*
 * Holds the static bypass switch; the constructor takes the GUI but keeps nothing from it.
 */
package com.elvalio.itelmobiledialer;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Audio switches of the call engine. bypass drops received audio instead of playing it.
 */
public final class AudioFlags {
	public static boolean bypass = false;

	public AudioFlags(ITelMobileDialerGUI gui) {
	}
}
