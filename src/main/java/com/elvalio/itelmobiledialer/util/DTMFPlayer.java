/*
 * Each play creates its own tone generator at volume 80 out of ToneGenerator's 100. It posts the
 * release to the main looper 200 ms later, after the 150 ms tone has ended, so play works from any
 * thread.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one short DTMF tone (0-9 the digits, 10 star, 11 hash) and then frees its tone generator.
 */
public final class DTMFPlayer
{
	private static final int TONE_LENGTH_MS = 150;

	/**
	 * Starts at 0, the tone of the digit 0, until setTone is called.
	 */
	private int tone;

	public void setTone(int tone)
	{
		// ToneGenerator.TONE_DTMF_0..TONE_DTMF_9, TONE_DTMF_S and TONE_DTMF_P are 0..11
		this.tone = tone;
	}

	public void play()
	{
		final ToneGenerator generator;
		try
		{
			generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		catch (RuntimeException e)
		{
			// no audio for tones right now: the key still works, silently
			return;
		}
		generator.startTone(tone, TONE_LENGTH_MS);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run()
			{
				generator.release();
			}
		}, TONE_LENGTH_MS + 50);
	}
}
