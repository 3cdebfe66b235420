/*
 * Settings screen that copies each preference change into the "MobileDialer" file under its own
 * keys, and fills the access-number list from the ServiceConfig serialized in "XMLValues".
 * onCreate seeds the widgets from "MobileDialer" and calls loadProfileSettings before it registers
 * the change listener, so the seeding writes raise no callbacks. onPause unregisters the listener
 * and onResume registers it again, first reloading the profile when needsReload is set.
 * profileValid, set by loadProfileSettings, gates the menu items that need a profile.
 */
package com.elvalio.itelmobiledialer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class G3SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference callTypePref = null;
	/**
	 * True only when the loaded profile has at least one access number; false before loading and
	 * after a load that finds none.
	 */
	private boolean profileValid = false;
	private ListPreference dialingIntervalPref = null;
	private ListPreference accessNumberPref = null;
	private CheckBoxPreference autoStartPref = null;
	private CheckBoxPreference showTipPref = null;
	private Context context = null;
	private ServiceConfig profile = null;

	/**
	 * Static flag that onResume checks and clears; other code sets it to force a profile reload
	 * when this screen returns.
	 */
	public static boolean needsReload = false;

	/**
	 * Needs callTypePref assigned first, so it runs after onCreate finds that preference. A read
	 * or cast failure leaves profile as it was (null on the first load), and a null profile takes
	 * the disabling branch.
	 */
	private void loadProfileSettings()
	{
		// Load the accessnumber List preference if we have a valid profile
		// from the user
		context.getSharedPreferences("ProfileInformation", Context.MODE_PRIVATE);
		accessNumberPref = (ListPreference) getPreferenceScreen().findPreference("accessNumber");
		// Reads the ServiceConfig with Java serialization; the file stream closes when the try
		// block ends.
		try (FileInputStream fis = context.openFileInput("XMLValues"))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			profile = (ServiceConfig) ois.readObject();
			ois.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (profile != null)
		{
			ArrayList<CharSequence> accessList = profile.getLanAccesses();
			// A missing or empty list disables both the access number and the call type
			// preferences, just as a missing profile does.
			if (accessList == null || accessList.size() <= 0)
			{
				// Clear and disable access numbers
				accessNumberPref.setSummary("");
				accessNumberPref.setEnabled(false);
				callTypePref.setSummary("");
				callTypePref.setEnabled(false);
				profileValid = false;
			}
			else
			{
				if (accessNumberPref != null)
				{
					// Enable accessNumberPref & set entires
					accessNumberPref.setEnabled(true);
					callTypePref.setEnabled(true);
					callTypePref.setSummary(callTypePref.getEntry());
					// Populate list of access numbers in list preference
					// menu
					CharSequence[] entries = accessList.toArray(new CharSequence[accessList.size()]);
					Set<String> set = new HashSet<String>();
					for (int i = 0; i < accessList.size(); i++)
						set.add(String.valueOf(i));
					CharSequence[] entryValues = set.toArray(new CharSequence[set.size()]);
					accessNumberPref.setEntries(entries);
					accessNumberPref.setEntryValues(entryValues);
					// Get the selected access
					int selectedAccess = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("selected_access", 0);
					Log.d("info", "Value of tempValue is " + selectedAccess);
					// A saved index beyond this list, chosen under an earlier profile, selects nothing:
					// the dialer then uses the access number typed in Options, too.
					if (selectedAccess < accessList.size())
						accessNumberPref.setValueIndex(selectedAccess);
					// getEntry is null when nothing is selected, which clears the summary.
					accessNumberPref.setSummary(accessNumberPref.getEntry());
					profileValid = true;
					// getPinKeys must be non-null here; the pins are only logged.
					ArrayList<CharSequence> arrPins = profile.getPinKeys();
					CharSequence[] pins = arrPins.toArray(new CharSequence[arrPins.size()]);
					for (int i = 0; i < arrPins.size(); i++)
					{
						Log.d("Information", "Use pin values : " + pins[i].toString());
					}
				}
			}
		}
		else
		{
			// Clear and disable access numbers
			accessNumberPref.setSummary("");
			accessNumberPref.setEnabled(false);
			callTypePref.setSummary("");
			callTypePref.setEnabled(false);
			profileValid = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Removes the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.settingspage);

		context = G3SettingsActivity.this;

		// Loads the dial interval list
		dialingIntervalPref = (ListPreference) getPreferenceScreen().findPreference("dialingInterval");
		// The title shows the current entry text, and onSharedPreferenceChanged refreshes it.
		dialingIntervalPref.setTitle("Dialing Interval: " + dialingIntervalPref.getEntry());

		// Loads the value of the call type
		callTypePref = (ListPreference) getPreferenceScreen().findPreference("setCallType");
		callTypePref.setSummary(callTypePref.getEntry());
		// The stored index of the call type; the default 0 selects the first entry. setValueIndex
		// also persists the choice, before the listener exists.
		SharedPreferences tempSettings = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		int serviceType = tempSettings.getInt("selected_service_type", 0);
		callTypePref.setValueIndex(serviceType);

		// Sets the value of the Show Tip Checkbox
		showTipPref = (CheckBoxPreference) getPreferenceScreen().findPreference("showTip");
		// Both checkboxes default to checked when nothing is stored.
		showTipPref.setChecked(context.getSharedPreferences("MobileDialer", MODE_PRIVATE).getBoolean("show_tip", true));

		// Sets the value of autoStart checkbox here
		autoStartPref = (CheckBoxPreference) getPreferenceScreen().findPreference("autoStart");
		autoStartPref.setChecked(context.getSharedPreferences("MobileDialer", MODE_PRIVATE).getBoolean("auto_start", true));

		// The listener is registered after this, so the writes above are not copied back into
		// "MobileDialer".
		loadProfileSettings();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		switch (item.getItemId())
		{
		case R.id.goto_mobile_site:
			// Without a valid profile, both this item and checkForUpdate show a dialog instead of
			// opening the page.
			if (profileValid)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://operator.example/Mobile/Default.aspx")));
			else
			{
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
				aBuilder.setMessage("Please update your profile first");
				aBuilder.setPositiveButton("Close", null);
				aBuilder.show();
			}
			break;
		case R.id.about:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.vendor.example/products/itel-mobile-callthrough-dialer")));
			break;
		case R.id.help:
			startActivity(new Intent(G3SettingsActivity.this, Help.class));
			break;
		case R.id.checkForUpdate:
			if (profileValid)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.operator.example/Mobile/CheckForUpdate.aspx")));
			else
			{
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
				aBuilder.setMessage("Please update your profile first");
				aBuilder.setPositiveButton("Close", null);
				aBuilder.show();
			}
			break;
		case R.id.tell_a_friend:
			// Shares a fixed subject and text through any app that accepts plain text.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the Nimbus SmartDialer!");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Your friend thought you'd be interested in trying the Nimbus SmartDialer");
			startActivity(sendIntent);
			break;
		case R.id.feedback:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.vendor.example/products/itel-mobile-callthrough-dialer")));
			break;
		case R.id.addFund:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.vendor.example/products/itel-mobile-callthrough-dialer")));
			break;
		default:
			// Items not handled here go to the superclass, and its result is returned.
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so changes are handled only while the screen is
		// in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reload runs before the listener is registered again, so writes made while loading
		// raise no callbacks.
		if (needsReload)
		{
			needsReload = false;
			loadProfileSettings();
		}
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Stays 0 for keys that do not store an index.
		int index = 0;

		if (key.equals("dialingInterval"))
		{
			// Stores the entry's display text, not its value, under dialing_interval.
			dialingIntervalPref.setTitle("Dialing Interval: " + dialingIntervalPref.getEntry());
			context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
					.putString("dialing_interval", dialingIntervalPref.getEntry().toString()).commit();
		}
		else if (key.equals("pauseCode"))
		{

		}
		else if (key.equals("setCallType"))
		{
			callTypePref.setSummary(callTypePref.getEntry());
			// findIndexOfValue gives the entry's position, or -1 if the value is not in the list;
			// onCreate passes the stored index back to setValueIndex.
			index = callTypePref.findIndexOfValue(callTypePref.getValue());
			context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("selected_service_type", index)
					.commit();
		}
		else if (key.equals("accessNumber"))
		{
			accessNumberPref.setSummary(accessNumberPref.getEntry());
			// With values "0" to "n-1", this stores the position of the chosen value among the
			// entry values, which loadProfileSettings reads back.
			index = accessNumberPref.findIndexOfValue(accessNumberPref.getValue());
			context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("selected_access", index).commit();
		}
		else if (key.equals("showTip"))
		{
			// Copies the checkbox state into show_tip; commit writes synchronously.
			if (showTipPref.isChecked())
				context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("show_tip", true).commit();
			else
				context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("show_tip", false).commit();

		}
		else if (key.equals("autoStart"))
		{
			// Copies the checkbox state into auto_start the same way.
			if (autoStartPref.isChecked())
			{
				context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("auto_start", true).commit();
				Log.d("debug", "auto start true");
			} else
				context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("auto_start", false).commit();
		}
	}

}
