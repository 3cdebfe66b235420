/*
 * Runs the in-call screen for one incoming or outgoing call. It reaches the dialer only through
 * local broadcasts. User actions (accept, reject, mute, speaker, bluetooth, keypad digits) go out
 * through sendDialerBroadcast on the dialerguiintent action, and a CallFrameReceiver listens for
 * the dialer's own action from onCreate until onDestroy. onCreate picks which audio toggles to
 * show for the platform version, sets the starting status and buttons from the launching intent's
 * extras, and wakes the screen over the lock screen. A proximity listener blanks the content while
 * the phone is against the face, and a DtmfSender for local key tones exists only between onResume
 * and onPause.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DtmfSender;

public class CallFrameGUIActivity extends Activity implements SensorEventListener
{
	private ToggleButton muteButton;
	private ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;
	private ToggleButton keypadButton;

	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;

	TextView statusView;
	TextView timerView;
	private TextView numberView;
	private TextView nameView;
	private TextView enteredNumberView;
	private ImageView contactImage;
	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	PowerManager.WakeLock wakeLock;
	DtmfSender dtmfSender;
	private final boolean inCall = false;
	private Handler handler;
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	/**
	 * Bound to this activity when the activity is constructed. It is registered in onCreate and
	 * unregistered first thing in onDestroy, so it only hears the dialer while the screen exists.
	 */
	private BroadcastReceiver broadcastReceiver = new CallFrameReceiver(this);

	/**
	 * Queues a CallFrameDelayedFinisher on the main-thread handler, so it runs after the current
	 * click or key event returns. The handler is created in onCreate, so this must not be called
	 * before then.
	 */
	final void finishCallLater()
	{
		handler.post(new CallFrameDelayedFinisher(this));
	}

	// Called by the mute toggle listener
	static void toggleMute(CallFrameGUIActivity activity, boolean enabled)
	{
		// The toggle's new checked state picks start_mute or stop_mute under the from_call extra,
		// and a toast echoes the new state.
		if (enabled)
		{
			Toast.makeText(activity, "mute on", 3000).show();
			activity.sendDialerBroadcast("from_call", "start_mute");
		}
		else
		{
			Toast.makeText(activity, "mute off", 3000).show();
			activity.sendDialerBroadcast("from_call", "stop_mute");
		}
	}

	final void sendDialerBroadcast(String name, String value)
	{
		// Each message to the dialer is a fresh intent carrying exactly one string extra. It is
		// sent through LocalBroadcastManager, so it stays within this app's process.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(name, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void acceptCall()
	{
		// Only notifies the dialer; the button rows are not changed here.
		sendDialerBroadcast("from_call", "accept");
	}

	// Called by the bluetooth toggle listener
	static void toggleBluetooth(CallFrameGUIActivity activity, boolean enabled)
	{
		if (enabled)
		{
			Toast.makeText(activity, "bluetooth on", 3000).show();
			activity.sendDialerBroadcast("from_call", "start_bluetooth");
		}
		else
		{
			Toast.makeText(activity, "bluetooth off", 3000).show();
			activity.sendDialerBroadcast("from_call", "stop_bluetooth");
		}
	}

	private void rejectCall()
	{
		// Shared by the end-call button, the decline button and the end-call hardware key. After
		// sending reject it queues the delayed finisher.
		sendDialerBroadcast("from_call", "reject");
		finishCallLater();
	}

	// Called by the speaker toggle listener
	static void toggleSpeaker(CallFrameGUIActivity activity, boolean enabled)
	{
		if (enabled)
		{
			Toast.makeText(activity, "speaker on", 3000).show();
			activity.sendDialerBroadcast("from_call", "start_speaker");
		}
		else
		{
			Toast.makeText(activity, "speaker off", 3000).show();
			activity.sendDialerBroadcast("from_call", "stop_speaker");
		}
	}

	final void showEndCallControls()
	{
		// Makes accept/decline INVISIBLE, which keeps its layout space, and shows the end-call
		// row. The views are looked up by id rather than through the cached fields, with the same
		// effect.
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	// Called by the sound toggle listener; it drives the speaker as well
	static void toggleSound(CallFrameGUIActivity activity, boolean enabled)
	{
		// Sends the same start_speaker and stop_speaker commands as the speaker toggle. The sound
		// toggle is the one shown below Gingerbread, where the speaker toggle is hidden.
		if (enabled)
		{
			Toast.makeText(activity, "sound off", 3000).show();
			activity.sendDialerBroadcast("from_call", "start_speaker");
		}
		else
		{
			Toast.makeText(activity, "sound on", 3000).show();
			activity.sendDialerBroadcast("from_call", "stop_speaker");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onClick(View view)
	{
		// Each keypad key does three things in order: it sends send_dtmf with its character to the
		// dialer, appends that character to the entered-number line, and plays the local tone. For
		// example, with "12" shown, cp_five sends "5", shows "125" and plays tone 5.
		switch (view.getId())
		{
			case R.id.endcall_button:
				rejectCall();
				break;
			case R.id.accept_button:
				acceptCall();
				break;
			case R.id.decline_button:
				rejectCall();
				break;
			case R.id.cp_one:
				sendDialerBroadcast("send_dtmf", "1");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "1");
				dtmfSender.playTone(1);
				break;
			case R.id.cp_two:
				sendDialerBroadcast("send_dtmf", "2");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "2");
				dtmfSender.playTone(2);
				break;
			case R.id.cp_three:
				sendDialerBroadcast("send_dtmf", "3");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "3");
				dtmfSender.playTone(3);
				break;
			case R.id.cp_four:
				sendDialerBroadcast("send_dtmf", "4");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "4");
				dtmfSender.playTone(4);
				break;
			case R.id.cp_five:
				sendDialerBroadcast("send_dtmf", "5");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "5");
				dtmfSender.playTone(5);
				break;
			case R.id.cp_six:
				sendDialerBroadcast("send_dtmf", "6");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "6");
				dtmfSender.playTone(6);
				break;
			case R.id.cp_seven:
				sendDialerBroadcast("send_dtmf", "7");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "7");
				dtmfSender.playTone(7);
				break;
			case R.id.cp_eight:
				sendDialerBroadcast("send_dtmf", "8");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "8");
				dtmfSender.playTone(8);
				break;
			case R.id.cp_nine:
				sendDialerBroadcast("send_dtmf", "9");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "9");
				dtmfSender.playTone(9);
				break;
			case R.id.cp_star:
				sendDialerBroadcast("send_dtmf", "*");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "*");
				// Tone indexes follow the digit for 0 to 9; star uses 10 and hash uses 11.
				dtmfSender.playTone(10);
				break;
			case R.id.cp_zero:
				sendDialerBroadcast("send_dtmf", "0");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "0");
				dtmfSender.playTone(0);
				break;
			case R.id.cp_hash:
				sendDialerBroadcast("send_dtmf", "#");
				enteredNumberView.setText(enteredNumberView.getText().toString() + "#");
				dtmfSender.playTone(11);
				break;
			default:
				break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and filled in after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.callframe);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		handler = new Handler();
		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusView = (TextView) findViewById(R.id.statustview);
		timerView = (TextView) findViewById(R.id.timertview);
		numberView = (TextView) findViewById(R.id.numtview);
		nameView = (TextView) findViewById(R.id.nametview);
		enteredNumberView = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new CallFrameMuteListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new CallFrameBluetoothListener(this));
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new CallFrameSpeakerListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new CallFrameSoundListener(this));
		keypadButton = (ToggleButton) findViewById(R.id.keypad_button);
		keypadButton.setOnCheckedChangeListener(new DialpadToggleListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		// legacyLayout is 1 below Gingerbread and 0 otherwise. The three branches choose the
		// toggle set: mute and sound below Gingerbread; mute and bluetooth from Gingerbread up to
		// Honeycomb; mute, speaker and bluetooth from Honeycomb on. Each toggle and its background
		// layout always get the same visibility.
		int legacyLayout = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 1 : 0;

		if (legacyLayout != 0)
		{
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);

			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);

		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		else
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		// This is the starting state, with accept/decline shown and end-call GONE. It stays in
		// place when from_dialer is absent or is neither "incoming" nor "outgoing".
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		String from = getIntent().getStringExtra("from_dialer");
		if (from != null)
		{
			// Incoming keeps accept/decline but makes the end-call row INVISIBLE rather than GONE.
			// Outgoing goes straight to the end-call row.
			if (from.compareTo("incoming") == 0)
			{
				statusView.setText("Incoming Call");
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			}
			else if (from.compareTo("outgoing") == 0)
			{
				statusView.setText("Calling");
				showEndCallControls();
			}
		}
		// The incoming-call dialogue has taken the call already; the dialer's "Connected" went out
		// before this screen listened.
		if (getIntent().getBooleanExtra("fromDialogue", false))
		{
			statusView.setText("Connected");
			showEndCallControls();
		}

		String number = getIntent().getStringExtra("number");
		numberView.setText(number);
		// If ContactLookup finds no name for the number, the screen shows "unknown". The photo URI
		// is handed to the image view without any check.
		String name = ContactLookup.getContactName(this, number);

		if (name == null)
		{
			name = "unknown";
		}

		nameView.setText(name);
		contactImage.setImageURI(ContactLookup.getContactPhotoUri(this, number));

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		// Any exception while creating the wake lock is swallowed and leaves wakeLock null. The
		// acquire below and the release in onDestroy both check for null.
		try
		{
			wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
					"MobileDialer");
		}
		catch (Exception e)
		{
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Proximity sensor setup
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Passing the handler delivers readings on the main thread, which onSensorChanged needs
		// because it changes views.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null)
		{
			wakeLock.acquire();
		}

		// These flags let the call screen appear over the lock screen, switch the display on and
		// keep it on. userActivity then counts as a touch, which resets the screen-off timer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		((PowerManager) getSystemService(POWER_SERVICE)).userActivity(SystemClock.uptimeMillis(), true);

	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

		// Sends a stop command for each of mute, speaker and bluetooth whose toggle is still
		// checked. This keeps the dialer from being left in that mode after the screen closes.
		if (speakerButton.isChecked())
		{
			sendDialerBroadcast("from_call", "stop_speaker");
		}
		if (muteButton.isChecked())
		{
			sendDialerBroadcast("from_call", "stop_mute");
		}
		if (bluetoothButton.isChecked())
		{
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}

		sensorManager.unregisterListener(this);

		// The lock is released only if it is held, since creation may have failed.
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}

		KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyApp");
		keyguardLock.reenableKeyguard();
		super.onDestroy();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		char pressedKey;
		// getNumber maps the key code to its digit or symbol for the device that sent the key.
		// Digits, star, hash and delete are consumed with no action, the call key accepts, the
		// end-call key rejects, and any other key returns false as unhandled.
		KeyCharacterMap keyMap = KeyCharacterMap.load(event.getDeviceId());
		pressedKey = (char) keyMap.getNumber(keyCode);

		if ((pressedKey >= '0' && pressedKey <= '9') || pressedKey == '#' || pressedKey == '*' || keyCode == KeyEvent.KEYCODE_DEL)
		{
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_CALL)
		{
			acceptCall();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENDCALL)
		{
			rejectCall();
			return true;
		}

		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The tone sender is released here and rebuilt in onResume, so keypad clicks rely on the
		// activity being resumed.
		dtmfSender.release();
		ActivityTracker.activityPaused();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		dtmfSender = new DtmfSender();
		ActivityTracker.activityResumed();
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Window window = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		ViewGroup viewGroup = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
		View view = viewGroup.getChildAt(0);

		// values[0] is the proximity distance. Any reading above 0, such as 5.0, clears
		// FLAG_FULLSCREEN and shows the content. A reading of 0 sets the flag and hides the
		// content. The changed params take effect only through setAttributes at the end.
		float distance = event.values[0];
		if (distance > 0.0)
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hide the content while the phone is held to the ear
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.INVISIBLE);
		}
		window.setAttributes(params);
	}
}
