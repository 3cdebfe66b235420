/*
 * Unlike DTMFPlayer, one generator serves every key press. After release, or when creation failed,
 * playTone does nothing.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the local DTMF tone of the in-call keypad (0-9 the digits, 10 star, 11 hash). It holds one
 * tone generator until release.
 */
public final class DtmfSender
{
	private ToneGenerator generator;

	public DtmfSender()
	{
		try
		{
			generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		catch (RuntimeException e)
		{
			// no audio for tones right now: the keypad still sends its digits, silently
		}
	}

	public void playTone(int tone)
	{
		// Each press plays for 150 ms; a press during a tone replaces that tone.
		if (generator != null)
			generator.startTone(tone, 150);
	}

	public void release()
	{
		if (generator != null)
		{
			generator.release();
			// Setting the field to null makes a second release harmless.
			generator = null;
		}
	}
}
