/*
 * Picks the access number and its PIN, builds the pause from the "dialing_interval" pref and joins
 * the parts. When there is no access number at all, the number is returned unchanged, with no
 * pause.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.settings.ServiceConfig;

import java.util.ArrayList;

/**
 * The dial string of a call through an access number: access number, pause, PIN, pause, number.
 * The access number is the profile's selected one with the PIN at the same place in its PIN list.
 * A pause is one "," for every two seconds of the dialing interval, at least one.
 */
public final class DialUriBuilder
{
	public static String buildDialNumber(String number, ServiceConfig config, SharedPreferences settings)
	{
		// the access number picked in the settings and its PIN from the profile, else the ones typed in Options
		ArrayList<CharSequence> accesses = config.getLanAccesses();
		ArrayList<CharSequence> pins = config.getPinKeys();
		int selected = settings.getInt("selected_access", 0);
		// An index past the end of the profile's list, or no list at all, switches both values to
		// the Options prefs.
		boolean fromProfile = accesses != null && selected < accesses.size();
		String access = fromProfile ? accesses.get(selected).toString() : settings.getString("access", "");
		// A PIN list shorter than the access list gives an empty PIN at that index.
		String pin = fromProfile ? (pins != null && selected < pins.size() ? pins.get(selected).toString() : "")
				: settings.getString("PIN", "");
		if (access.length() == 0)
			return number;

		// dialing_interval holds the entry text, e.g. "2 seconds"
		String interval = settings.getString("dialing_interval", "2").replaceAll("\\D", "");
		// Non-digits are stripped first, so "10 seconds" gives 10. Text with no digits falls back
		// to 2.
		int seconds = interval.length() == 0 ? 2 : Integer.parseInt(interval);
		StringBuilder pause = new StringBuilder(",");
		// 6 and 5 both give ",,,", 3 gives ",," and anything up to 2 gives ",".
		for (int i = 2; i < seconds; i += 2)
			pause.append(',');

		StringBuilder dial = new StringBuilder(access).append(pause);
		// With an empty PIN, the pause after it is left out too: access, pause, number.
		if (pin.length() != 0)
			dial.append(pin).append(pause);
		dial.append(number);
		// a "#" would start the tel: URI's fragment
		return dial.toString().replace("#", "%23");
	}
}
