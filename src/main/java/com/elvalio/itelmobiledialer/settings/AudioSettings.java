/*
 * Shows the audio preferences from prefs_audio inside the audiosettings layout. As a
 * PreferenceActivity, it needs a list with the id android.R.id.list in that layout, and its values
 * persist to the default shared preferences.
 */
package com.elvalio.itelmobiledialer.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class AudioSettings extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_audio);
		setContentView(R.layout.audiosettings);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

	}
}
