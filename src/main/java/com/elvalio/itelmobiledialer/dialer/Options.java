/*
 * Edits the dialer settings kept in the "MobileDialer" preferences, the same store AutoStart
 * reads. The text fields are loaded in onCreate and saved only by onOk after validation, which
 * then returns RESULT_OK. Radio choices are written the moment a button is clicked, so they
 * persist even after onCancel. onCreate must run first because it sets up the preferences and
 * views used by every handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

public class Options extends Activity
{
	private TextView usernameView;
	private TextView passwordView;
	private TextView accessNumberView;
	private TextView phoneView;

	private TextView pinView;
	private TextView dtmfDelayView;

	private SharedPreferences preferences;

	static final private String[] phoneNumbers = { "5550100123"};

	public void onCancel(View view)
	{
		// Returns without saving the text fields. Radio choices already committed stay stored.
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);

		usernameView = (TextView) findViewById(R.id.username);
		passwordView = (TextView) findViewById(R.id.password);
		phoneView = (TextView) findViewById(R.id.phone);
		accessNumberView = (TextView) findViewById(R.id.access_number);
		pinView = (TextView) findViewById(R.id.pin);
		dtmfDelayView = (TextView) findViewById(R.id.dtmf_delay);
		ArrayAdapter<String> accessNumberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phoneNumbers);
		accessNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Each field shows its stored value, or a default when the key is absent. Username,
		// password, phone and PIN default to empty, and the DTMF delay defaults to "3".
		accessNumberView.setText(preferences.getString("access", "+5550100123"));
		pinView.setText(preferences.getString("PIN", ""));
		dtmfDelayView.setText(preferences.getString("dtmfdelay", "3"));
		usernameView.setText(preferences.getString("username", ""));
		passwordView.setText(preferences.getString("password", ""));
		phoneView.setText(preferences.getString("phone", ""));
		RadioGroup alwaysAskRadio = (RadioGroup) findViewById(R.id.always_ask);
		// Each radio group stores the checked button's generated resource id as its int, so a
		// stored value only matches while the R ids stay unchanged. A missing key checks the
		// default button.
		alwaysAskRadio.check(preferences.getInt("alwaysask", R.id.always_ask_no));

		RadioGroup wifiOn = (RadioGroup) findViewById(R.id.wifi_on);
		wifiOn.check(preferences.getInt("wifion",R.id.wifi_on_voip));

		RadioGroup gOn = (RadioGroup) findViewById(R.id.g_on);
		gOn.check(preferences.getInt("gon",R.id.g_on_voip));

		RadioGroup alwaysIntegrate = (RadioGroup) findViewById(R.id.integrate_native);
		alwaysIntegrate.check(preferences.getInt("integratewithdialer",R.id.integrate_native_yes));
		
		RadioGroup autoStartGroup = (RadioGroup) findViewById(R.id.autostart);
		// Defaults to yes, matching AutoStart, which treats a missing auto_start key as true.
		autoStartGroup.check(preferences.getInt("autostart", R.id.auto_start_yes));
		
		RadioGroup hashGroup = (RadioGroup) findViewById(R.id.hash);
		hashGroup.check(preferences.getInt("hash", R.id.hash_yes));
	}

	public void onOk(View view)
	{
		String username = usernameView.getText().toString();
		String password = passwordView.getText().toString();
		String phone = phoneView.getText().toString();
		String access = accessNumberView.getText().toString();
		String pin = pinView.getText().toString();
		String dtmf = dtmfDelayView.getText().toString();

		// Username and password must both be non-empty, and then the access number too; each
		// failure shows a toast and keeps the screen open. An empty phone falls back to the
		// username, so username "1001" with a blank phone stores phone "1001".
		if ((username.length() != 0) && (password.length() != 0))
		{
			if (access.length() == 0)
				Toast.makeText(this, "access number field must be entered", Toast.LENGTH_LONG).show();
			else
			{
				if (phone.length() == 0)
				{
					phone = username;
				}
				// PIN and DTMF delay are saved as typed, even when empty. commit writes
				// synchronously, before the result is set.
				preferences.edit().putString("username", username).putString("password", password).putString("phone", phone).putString("access", access)
						.putString("PIN", pin).putString("dtmfdelay", dtmf).commit();

				this.setResult(RESULT_OK);
				finish();
			}
		}
		else
		{
			Toast.makeText(this, "Username and passowrd field must be entered", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Reports this screen's foreground state to ActivityTracker, paired with the resumed call
		// in onResume.
		ActivityTracker.activityPaused();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityTracker.activityResumed();
	}

	public void onRadioButtonClicked(View view)
	{
		// A preference is written only when the clicked button ends up checked. Ids not listed are
		// ignored.
		boolean checked = ((RadioButton) view).isChecked();
		switch (view.getId())
		{
			case R.id.wifi_on_voip:
			{
				if (checked)
				{
					preferences.edit().putInt("wifion", R.id.wifi_on_voip).commit();
					
				}
				break;
			}
			case R.id.wifi_on_call_through:
			{
				if (checked)
				{
					preferences.edit().putInt("wifion", R.id.wifi_on_call_through).commit();
				}
				break;
			}
			case R.id.g_on_voip:
			{
				if (checked)
				{
					preferences.edit().putInt("gon", R.id.g_on_voip).commit();
					
				}
				break;
			}
			case R.id.g_on_call_through:
			{
				if (checked)
				{
					preferences.edit().putInt("gon", R.id.g_on_call_through).commit();
				}
				break;
			}
			case R.id.always_ask_yes:
			{
				if (checked)
				{
					preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
				}
				break;
			}
			case R.id.always_ask_no:
			{
				if (checked)
				{
					preferences.edit().putInt("alwaysask", R.id.always_ask_no).commit();
				}
				break;
			}
			case R.id.integrate_native_yes:
			{
				if (checked)
				{
					preferences.edit().putInt("integratewithdialer", R.id.integrate_native_yes).commit();
				}
				break;
			}
			case R.id.integrate_native_no:
			{
				if (checked)
				{
					preferences.edit().putInt("integratewithdialer", R.id.integrate_native_no).commit();
				}
				break;
			}
			case R.id.auto_start_yes:
			{
				if (checked)
				{
					// Writes both the int id used by this screen and the boolean auto_start read
					// by AutoStart, keeping the two in step.
					preferences.edit().putInt("autostart", R.id.auto_start_yes).putBoolean("auto_start", true).commit();
				}
				break;
			}
			case R.id.auto_start_no:
			{
				if (checked)
				{
					preferences.edit().putInt("autostart", R.id.auto_start_no).putBoolean("auto_start", false).commit();
				}
				break;
			}
			case R.id.hash_yes:
			{
				if (checked)
				{
					preferences.edit().putInt("hash", R.id.hash_yes).commit();
				}
				break;
			}
			case R.id.hash_no:
			{
				if (checked)
				{
					preferences.edit().putInt("hash", R.id.hash_no).commit();
				}
				break;
			}

		}
	}
}
