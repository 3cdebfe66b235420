/*
 * Main dialer screen: keypad and hardware-key input build the number in dialBuffer through posted
 * runnables, and the call key sends it either to the system phone app as a tel: URI or through
 * MessageSendThread to the call frame screen. Which route is taken depends on the client's call
 * status, its registration, network state and stored preferences. Settings live in the private
 * "MobileDialer" SharedPreferences and in a ServiceConfig object read from the app file
 * "XMLValues". Setters store text and post reusable Runnable tasks to uiHandler, or send local
 * broadcasts, so views change on the GUI thread whichever thread calls them. Wake locks, the Wi-Fi
 * lock, both broadcast receivers and the call-log observer are set up in onCreate and released in
 * onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.AudioFlags;
import com.elvalio.itelmobiledialer.CallState;
import com.elvalio.itelmobiledialer.ContactManager;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.a.CallLogEntry;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.dialogues.IncomingCallDialogue;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookFragmentActivity;
import com.elvalio.itelmobiledialer.settings.G3SettingsActivity;
import com.elvalio.itelmobiledialer.settings.MyProfileAccount;
import com.elvalio.itelmobiledialer.settings.ServiceConfig;
import com.elvalio.itelmobiledialer.settings.updateProfile;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DTMFPlayer;
import com.elvalio.itelmobiledialer.util.DialUriBuilder;
import com.elvalio.itelmobiledialer.util.NetworkUtil;
import com.elvalio.itelmobiledialer.util.Notifier;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Acts as its own sensor listener, for proximity readings, and as the long-click listener, for the
 * delete and 0 keys.
 */
public class ITelMobileDialerGUI extends Activity implements SensorEventListener, OnLongClickListener{
	
	private final String emptySpace = " ";
	
	/**
	 * True while the last proximity reading was under 0.5; onClick then ignores keys unless the
	 * client is READY.
	 */
	private boolean nearSensor;
	
	/**
	 * Read and rewritten both by posted runnables and by the dial paths; normalizeNumber may
	 * prepend a "1" to it in place.
	 */
	StringBuilder dialBuffer = new StringBuilder(); //the number to dial
	StringBuilder displayDurationBuffer = new StringBuilder(); //display duration
	
	/**
	 * Reached only through the synchronized accessors, because the cursor is set from posted tasks
	 * as well as from key handlers.
	 */
	private int cursorPosition;
	
	SipClient sipClient;
	DTMFPlayer dtmfPlayer;
	AudioFlags callMonitor;
	AudioManager audioManager;
	ServiceConfig configDataFile;
	DialerDatabase numberHistory;
	
	SharedPreferences settings;
	
	String statusText;
	String errorText;
	String secondaryStatusText;
	String tertiaryStatusText;
	String switchIpCache;
	private String displayStatusLine;
	boolean deleteMode;
	volatile boolean callInitiated;
	/**
	 * List from ContactManager whose element 0 is a title; the DIALOG_PHONE_LIST dialog removes
	 * that title and shows the rest.
	 */
	List phoneNumberChoices;

	private SensorManager sensorManager;
	private Sensor proximitySensor;
	
	/**
	 * Static, so the values are shared by every instance and outlive this activity.
	 */
	public static boolean outgoingCall = false;
	public static boolean updateProfileRequired = false;
	public static boolean interceptOutgoingCalls = true;
	
	/**
	 * Request codes matched in onActivityResult; updateprofile is the request code used for the
	 * settings screen.
	 */
	private static final int CONTACTS_RESULT = 0;
	private static final int PROFILE_REQUEST = 1;
	private static final int CALLLOG = 2;
	private static final int INCTOALLMESSAGE = 5;
	private static final int SMSCOMPOSE = 6;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; NETWORKERROR and DIALOG_EMPTY_CREDENTIAL are
	 * dialog ids, not request codes.
	 */
	private static final int DIALOG_OP_ID = 3;
	private static final int DIALOG_PHONE_LIST = 4;
	private static final int DIALOGUE_EXIT_CONFIRMATION = 7;
	private static final int NETWORKERROR = 12;
	private static final int DIALOG_EMPTY_CREDENTIAL = 13;
	private static final int CALL_OPTION_DIALOG = 14;
	private static final int updateprofile =12345;
	private static final int TIPDIALOG =30;
	
	/**
	 * The same object is handed to CallLogObserver in onCreate and filled in by dialDirect, so
	 * both see each update.
	 */
	private CallLogEntry callRecord = new CallLogEntry();
	
	PowerManager.WakeLock screenDimWakeLock;
	PowerManager.WakeLock proximityWakeLock;
	private PowerManager.WakeLock cpuWakeLock;
	KeyguardManager.KeyguardLock keyguardLock;
	
	private Notifier notifier;
	DynamicTextView displayTextView, displaySecondaryView;
	ImageView statusImage;
	TextView statusTextView;
	NumberView numberView;
	View keypadView;
	View callButton;
	
	private WifiManager.WifiLock wifiLock;
	private ContentResolver contentResolver;
	private CallLogObserver callLogObserver;
	
	private Handler uiHandler;
	
	boolean resumeCallPending = false;
	
	/**
	 * One instance per task is reused for every post; posting it again before it runs queues it a
	 * second time.
	 */
	private RefreshDisplayTask refreshDisplayTask = new RefreshDisplayTask(this, (byte) 0);
	private RefreshStatusTask refreshStatusTask = new RefreshStatusTask(this, (byte) 0);
	private ShowDialogTask showOperatorCodeTask = new ShowDialogTask(this, (byte) 0);
	private NoOpGuiTask updateStatusLineTask = new NoOpGuiTask(this, (byte) 0);
	private SetOperatorTextTask updateSecondaryTask = new SetOperatorTextTask(this, (byte) 0);
	private SetWebsiteTextTask updateTertiaryTask = new SetWebsiteTextTask(this, (byte) 0);
	private EmptyGuiTask clearDisplayTask = new EmptyGuiTask(this, (byte) 0);
	private ResetDisplayTask hideStatusTask = new ResetDisplayTask(this, (byte) 0);
	private EnsureCallSessionTask dialThreadTask = new EnsureCallSessionTask(this, (byte) 0);
	private GuiInitTask splashTimeoutTask = new GuiInitTask(this, (byte) 0);
	
	/**
	 * onDestroy removes this listener from TelephonyManager with LISTEN_NONE.
	 */
	CallStateListener callStateListener = new CallStateListener(this, (byte) 0);
	private BroadcastReceiver commandReceiver = new DialerCommandReceiver(this);
	BroadcastReceiver callStartReceiver = new OutgoingCallReceiver(this);

	public final void disableKeyguard() {
		keyguardLock.disableKeyguard();
	}

	public final void reenableKeyguard() {
		keyguardLock.reenableKeyguard();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The first switch handles only RESULT_OK results, while the second runs for every result
	 * code, so profile changes are reloaded even after a cancel.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == android.app.Activity.RESULT_OK) {
			
			switch (requestCode) {
			case CONTACTS_RESULT:
				
				final ContactManager contactManager = ContactManager.getInstance();
				phoneNumberChoices = contactManager.getPhoneNumbers(this, data.getData());

				final int phoneCount = phoneNumberChoices.size();
				
				// Element 0 is the title, so a size of 1 means no number and a size of 2 means
				// exactly one; for example ["Ann", "(555) 123-4567"] dials "5551234567" once the
				// non-digits are stripped.
				if (phoneCount < 2) {
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				} else if (phoneCount == 2) {
					// the first entry is the title, so only one number was found
					final String choice = (String) phoneNumberChoices.get(1);
					setDialedNumber(choice.replaceAll("\\D", ""));
				} else {
					// showDialog reuses a cached dialog per id; removing it first makes
					// onCreateDialog rebuild the list from the new choices.
					removeDialog(DIALOG_PHONE_LIST);
					showDialog(DIALOG_PHONE_LIST);
				}
				// Returns instead of breaking, so a contacts result never reaches the profile
				// switch below.
				return;
				
			case CALLLOG:
				final Object number = data.getExtras().get("number");
				
				if (number != null)
					setDialedNumber(number.toString());
				break;

			// Sends the same text to each of the three recipient extras through the client;
			// nothing is sent when there is no client.
			case INCTOALLMESSAGE:
				if (sipClient != null) {
					final String to1 = data.getExtras().getString("to1");
					final String to2 = data.getExtras().getString("to2");
					final String to3 = data.getExtras().getString("to3");
					final String compose = data.getExtras().getString("compose");
					sipClient.sendSms(to1, compose);
					sipClient.sendSms(to2, compose);
					sipClient.sendSms(to3, compose);
				}
				
				break;
				
			// Forwards the composed text and first recipient to NewSMSActivity, whose result comes
			// back as INCTOALLMESSAGE.
			case SMSCOMPOSE:
				final Intent intent = new Intent(this, NewSMSActivity.class);
				intent.putExtra("to1", data.getExtras().getString("to1"));
				intent.putExtra("compose", data.getExtras().getString("compose"));
				startActivityForResult(intent, INCTOALLMESSAGE);
				break;
				
			}
		
		} 
		
		switch(requestCode)
		{
			case PROFILE_REQUEST:
				// Reloads the profile first; if the file can't be read, configDataFile keeps its
				// previous value.
				readProfile();
				if(configDataFile == null)
				{
					
					 showDialog(DIALOG_EMPTY_CREDENTIAL);
				
				} 
				else
				{	
					String username = configDataFile.getUsername();
					if(username.length() != 0)
					{
						// The username is stored under both "username" and "phone", and only a
						// non-empty username triggers registration.
						settings.edit().putString("username", configDataFile.getUsername()).putString("password", configDataFile.getPassword()).putString("phone", configDataFile.getUsername()).commit();
						sipClient.register();
						setStatusText("");
						setStatusLine("Registering...", false);
					}
					
				}
				// The tip dialog needs a loaded profile, a non-empty tip and "show_tip" not turned
				// off; the default is to show it.
				if(configDataFile != null && settings.getBoolean("show_tip", true) && configDataFile.getTip()!=null && configDataFile.getTip().length()!=0)//TIP
				{
					showDialog(TIPDIALOG);
				}
				
				break;
				
			case updateprofile:
				readProfile();
				break;
		}
	}

	/**
	 * These getters read SharedPreferences, so they need settings, which onCreate assigns.
	 */
	final String getUsername() {
		return settings.getString("username", "");
	}

	final String getPassword() {
		return settings.getString("password", "");
	}

	final String getPhone() {
		return settings.getString("phone", "");
	}

	public final String getOpCode() {
		return settings.getString("op_code", "");
	}

	/**
	 * Encodes the stored text with the platform default charset; an unset value gives a
	 * zero-length array.
	 */
	public final byte[] getIvrBytes() {
		final String s = settings.getString("ivr", "");
		return s.getBytes();
	}

	public final String getSwitchIp() {
		return settings.getString("switch_ip", "0.0.0.0");
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the stored port text is not a number; the
	 * unset default parses to 0.
	 */
	public final int getSwitchPort() {
		return Integer.parseInt(settings.getString("switch_port", "0"));
	}

	private void startNetworkCheck() {
		new GuiCleanupThread(this).start();
	}

	/**
	 * A server port of 0 shows a prompt instead of opening the composer; with no client or no
	 * server address nothing happens.
	 */
	final void openSmsComposer(final String number) {
		if (sipClient != null && sipClient.smsServerAddress != null) {
			if (sipClient.smsServerAddress.getPort() == 0) {
				Toast.makeText(this, getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
			} else {
				final Intent intent = new Intent(this, NewSMSActivity.class);
				intent.putExtra("to1", number);
				startActivityForResult(intent, INCTOALLMESSAGE);
			}
		}
	}

    /**
     * Handles each on-screen key: the digit keys play their tone and append their character, and
     * the call, delete and contact keys run their own actions.
     */
    public void onClick(final View v) {
    	// while the proximity sensor is covered, keys only work when the client is ready
    	if (nearSensor && sipClient.callState != CallState.READY)
    		return;
    	
        switch (v.getId()) {

        case R.id.button_1:
            playDtmfTone(1);
            postDialedDigit("1");
            break;
        case R.id.button_2:
			playDtmfTone(2);
			postDialedDigit("2");
            break;
        case R.id.button_3:
			playDtmfTone(3);
			postDialedDigit("3");
            break;
        case R.id.button_4:
			playDtmfTone(4);
			postDialedDigit("4");
            break;
        case R.id.button_5:
			playDtmfTone(5);
			postDialedDigit("5");
            break;
        case R.id.button_6:
			playDtmfTone(6);
			postDialedDigit("6");
            break;
        case R.id.button_7:
			playDtmfTone(7);
			postDialedDigit("7");
            break;
        case R.id.button_8:
			playDtmfTone(8);
			postDialedDigit("8");
            break;
        case R.id.button_9:
			playDtmfTone(9);
			postDialedDigit("9");
            break;
        // The star key plays tone 10 but appends "+", not "*".
        case R.id.button_star:
			playDtmfTone(10);
			postDialedDigit("+");
            break;
        case R.id.button_0:
			playDtmfTone(0);
			postDialedDigit("0");
            break;
        // The hash key plays tone 11 but appends ",", not "#".
        case R.id.button_hash:
			playDtmfTone(11);
			postDialedDigit(",");
            break;
        case R.id.call:
			onCallPressed();
            break;
        case R.id.delete:
			deleteLastDigit();
			break;
        	
        case R.id.contact:
        	startActivity(new Intent(this, MyProfileAccount.class));
			break;
        }
        // Gives focus back to the number field after every key, so hardware keys and the cursor
        // keep acting on it.
        numberView.requestFocus();
    }

	/**
	 * Deletes the character before the cursor, or all of them in deleteMode, after syncing
	 * dialBuffer with text the user may have edited in the field.
	 */
	private void deleteLastDigit() {
		
		// A length mismatch means the field was edited directly, so the buffer is rebuilt from the
		// field's text first.
		if (dialBuffer.length() != numberView.length())
			setDialedNumber(numberView.getText().toString());
		
		int cursorPosition = numberView.getSelectionStart();
		
		setCursorPosition(cursorPosition);
		
		if (dialBuffer.length() > 0) {
			if (deleteMode) {
				dialBuffer.setLength(0);
				clearDialer();
			} else if (getCursorPosition() > 0) {
				
				cursorPosition = numberView.getSelectionStart();
				
				dialBuffer.setLength(0);
				// Editable.delete changes the field's own text too; with "12345" and the cursor at
				// 3 it removes "3", leaving "1245" with the cursor at 2.
				dialBuffer.append(numberView.getText().delete(cursorPosition-1, cursorPosition).toString());
				setCursorPosition(cursorPosition-1);
			}
			
			refreshDisplay();
		}
	}

	/**
	 * Empties the buffer, moves the cursor to 0 and posts a redraw; this is also what a long press
	 * on delete does.
	 */
	public final void clearDialer()
	{
		dialBuffer.setLength(0);
		
		setCursorPosition(0);
		
		refreshDisplay();
	}

	/**
	 * Only posts the task, so it can be called from any thread, and the redraw happens later on
	 * the GUI thread.
	 */
	final void refreshDisplay() {
		uiHandler.post(refreshDisplayTask);
	}

	final void refreshStatus() {
		uiHandler.post(refreshStatusTask);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		View view = findViewById(R.id.keypad);
		if(view!=null){
			// Hides the on-screen keypad only when a hardware keyboard exists and the screen is in
			// landscape; every other case shows it.
			if ((newConfig.keyboard != Configuration.KEYBOARD_NOKEYS) && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE))
				view.setVisibility(View.GONE);
			else
				view.setVisibility(View.VISIBLE);				
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		
		// readProfile does not use settings, so it can run before settings is assigned just below.
		readProfile();
		settings = getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		
		keyguardLock = keyguardManager.newKeyguardLock("MyApp");
		
		// Renames the main thread, which runs onCreate.
		Thread.currentThread().setName("GUI Thread");
		
		// Created on the main thread, so every task posted to it runs on the GUI thread.
		uiHandler = new Handler();
		
		callMonitor = new AudioFlags(this);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// Seeds the operator code from the app resources the first time, so dialCurrentNumber
		// doesn't ask for it.
		if(getOpCode().length() == 0)
	     	settings.edit().putString("op_code", getString(R.string.opcode)).commit();
		
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		
		try {
			screenDimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"MobileDialer");
		} catch (Exception e) {
		}
		
		try {
			// The proximity screen-off lock is only created when SDK_INT equals GINGERBREAD
			// exactly.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
				// proximity screen-off wake lock
				proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
						"MobileDialer");
			}
		} catch (Exception e) {
		}
		
		// The CPU and Wi-Fi locks are taken at once and held until onDestroy releases them; any
		// failure leaves the field null or unheld.
		try {
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
            cpuWakeLock.acquire();
        } catch (Exception e) {
        	//Ignore any exceptions here
        }
        
		try {		    
		    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock( WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();		
		} catch (Exception e) {
		}
		
		// Posts the ongoing notification, which onDestroy cancels.
		notifier = Notifier.getInstance(this);
		
		notifier.setMessage(getString(R.string.app_name), "running");

		notifier.build();
		notifier.show();
				
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Looks up the default proximity sensor; the result can be null on devices without one.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// Hardware volume keys adjust the ring stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_RING);
		
		setContentView(R.layout.splash);
		
		// The splash layout stays up for 2000 ms before splashTimeoutTask runs; onDestroy removes
		// the task if the activity ends first.
		uiHandler.postDelayed(splashTimeoutTask, 2000);
		
		// System-wide receiver for outgoing calls; unlike the local receiver below, it can get
		// broadcasts from other apps.
		this.registerReceiver(callStartReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		
		final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		
		bm.registerReceiver(commandReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		contentResolver = getContentResolver();
		
		callLogObserver = new CallLogObserver(uiHandler, this, callRecord);
		contentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);
	}

	/**
	 * Builds each dialog once per id; the listeners it attaches handle the button actions.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

			switch (id) {
				case DIALOG_OP_ID: {
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
					
			    	final EditText opCodeBox = new EditText(this);
					opCodeBox.setInputType(InputType.TYPE_CLASS_NUMBER);
					opCodeBox.setHint(R.string.operator_code_hint);
			    	builder.setPositiveButton(R.string.ok, new OperatorCodeOkListener(this, opCodeBox));
					
					builder.setOnCancelListener(new OperatorCodeCancelListener(this));
					
					AlertDialog dialog = builder.create();
					dialog.setView(opCodeBox, 10, 10, 10, 10);
					return dialog;
				}

				case DIALOG_PHONE_LIST: {
					// Removing the title leaves only numbers in the list, so list positions match
					// the dialog's item positions.
					String title = (String) phoneNumberChoices.remove(0);
					
					Dialog dialog = (new AlertDialog.Builder(this)).setTitle(title).setIcon(R.drawable.icon)
							.setItems((String[]) phoneNumberChoices.toArray(new String[0]), new PhoneChoiceListener(this)). create();
					
					return dialog;
				}
				
				case DIALOGUE_EXIT_CONFIRMATION: {
					Dialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage("Do you really want to exit?")
							.setTitle("Exit")
							.setPositiveButton("Yes", new ExitConfirmListener(this))
							.setNegativeButton("No", null).create();

					return dialog;
				}
				
				// "No" attaches FinishClickListener, and cancelling has a listener of its own.
				case DIALOG_EMPTY_CREDENTIAL: { // Empty Credential
					return (new AlertDialog.Builder(this))
						.setTitle("Empty Credential")
						.setIcon(R.drawable.icon)
						.setMessage("All credentials are not set. Do you want to set now?")
						.setPositiveButton("Yes", new ProfileUpdateClickListener(this))
						.setNegativeButton("No", new FinishClickListener(this))
						.setOnCancelListener(new CredentialCancelListener(this))
					.create();
				}
				
				// Not cancelable, so the user must choose between Wi-Fi settings and exiting.
				case NETWORKERROR: { //lost network
					return (new AlertDialog.Builder(this))
						.setIcon(R.drawable.icon)
						.setMessage("There is no Internet Connection")
						.setTitle("Network Error")
						.setCancelable(false)
						.setPositiveButton("Connect", new WifiSettingsClickListener(this))
						.setNegativeButton("Exit", new ExitDialogListener(this))
					.create();
				}
				
				// Shown by onCallPressed when "Always ask" is on; the two buttons choose between
				// the two dial paths.
				case CALL_OPTION_DIALOG: {
					return (new AlertDialog.Builder(this))
						.setTitle(R.string.dialog_call_option_title)
						.setIcon(R.drawable.icon)
						.setMessage(R.string.dialog_call_option_message)
						.setPositiveButton(R.string.dialog_call_option_1, new CallOptionFirstListener(this))
						.setNegativeButton(R.string.dialog_call_option_2, new CallOptionSecondListener(this))
						.setOnCancelListener(new CallOptionCancelListener(this))
						.create();
				}
				
				// Reads the tip when the dialog is first built; onActivityResult shows it only
				// after checking the tip is non-empty.
				case TIPDIALOG:{
					final String tip = configDataFile.getTip();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setIcon(R.drawable.icon).setTitle("TIP");
					builder.setMessage(tip);
					
					builder.setPositiveButton(R.string.ok, new TipOkListener(this));
					
					builder.setNegativeButton("Don't Show", new TipDontShowListener(this));
					
					builder.setCancelable(false);
					final AlertDialog dialog = builder.create();

					return dialog;
				}
					
			default:
				return null;
			}
    	}
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
		
		return true;
	}

	/**
	 * Undoes each registration and lock taken in onCreate; the held checks skip locks that were
	 * never acquired.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		
		bm.unregisterReceiver(commandReceiver);

		contentResolver.unregisterContentObserver(callLogObserver);
		
		unregisterReceiver(callStartReceiver);
		
		if ((wifiLock != null) && (wifiLock.isHeld()))
			wifiLock.release();

		if ((cpuWakeLock != null) && (cpuWakeLock.isHeld()))
			cpuWakeLock.release();
		
		uiHandler.removeCallbacks(splashTimeoutTask);
		
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // LISTEN_NONE stops any further telephony callbacks to callStateListener.
	    tel.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

		notifier.cancel();
	}

	/**
	 * Turns hardware keys into dial input; keys that aren't handled return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		
        final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(keyEvent.getDeviceId());
        int number = keyCharacterMap.getNumber(keyCode);
        boolean returnValue = false;
		
        // getNumber maps the key to its character, so a key that prints '7' plays tone 7 and
        // appends "7".
        if ((number >= '0') && (number <= '9')) {
    		playDtmfTone(number - '0');
    		postDialedDigit(Character.toString((char) number));
    		returnValue = true;
        } else if (number == '*') {
    		playDtmfTone(10);
    		postDialedDigit(Character.toString((char) number));
    		returnValue = true;
        } else if (number == '#') {
    		playDtmfTone(11);
    		postDialedDigit(Character.toString((char) number));
    		returnValue = true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
			deleteLastDigit();
			returnValue = true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {    	
			onCallPressed();
			returnValue = true;
        } else if(keyCode == KeyEvent.KEYCODE_ENDCALL){
        	endCall();
        	returnValue = true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
        	showDialog(DIALOGUE_EXIT_CONFIRMATION);
        	returnValue = true;
        }
		
		return returnValue;
	}
	
	/**
	 * Returning true consumes the press, so a long press on 0 gives only "+" and no click "0".
	 */
	@Override
	public boolean onLongClick(final View v) {
        switch (v.getId()){
	    	case R.id.delete:
	    		clearDialer();
	        	break;
	        	
	    	case R.id.button_0:
	    		postDialedDigit("+");
	    		break;
        }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.contacts:
	    		
	    		final Intent intent = new Intent(this, PhoneBookFragmentActivity.class);
	    		
	    		startActivityForResult(intent, 100);
	    		break;

	    	case R.id.call_log:
	    		final Intent startCallLog = new Intent(this, CallLogActivity.class);
				startActivityForResult(startCallLog, CALLLOG);
				break;		
	    	
			case R.id.settings:
				final Intent config = new Intent(this, G3SettingsActivity.class);
				startActivityForResult(config, updateprofile);
				break;

			case R.id.more:
				startActivity(new Intent(this, MoreOptionsActivity.class));
				break;
				
	        default:
	            break;
	    }
	    // Returns the framework's result even for items handled above.
	    return super.onOptionsItemSelected(item);
	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		
		// Set by onWifiSettingsOpened, so returning from Wi-Fi settings starts the client once,
		// after which the flag is cleared.
		if (resumeCallPending) {
			dialCurrentNumber();
			resumeCallPending = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Proximity sensors report distance in centimetres, so values under 0.5 count as near.
		nearSensor = (event.values[0] < .5f);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public final synchronized void setCursorPosition(final int val) {
		cursorPosition = val;
	}

	public final synchronized int getCursorPosition() {
		return cursorPosition;
	}
	
	/**
	 * Keeps a reference to the given builder and broadcasts its current text to in-process
	 * receivers.
	 */
	public final void setDisplayDuration(final StringBuilder duration) {
		this.displayDurationBuffer = duration;
		broadcastLocalExtra("display_duration", displayDurationBuffer.toString());
	}

	/**
	 * Replaces, rather than appends to, the buffer; the new text is added later by the posted
	 * runnable.
	 */
	public final void setDialedNumber(final String number) {
		dialBuffer.setLength(0);
		postDialedDigit(number);
	}
	
	public final void startCallFrame(final String callType, final String number) {
    	// An incoming call while this activity isn't visible opens IncomingCallDialogue in a new
    	// task; every other case reuses the call frame.
    	if (callType == "incoming" && !ActivityTracker.isActivityVisible()) {
    		final Intent c = new Intent(this, IncomingCallDialogue.class);
			c.putExtra("phonenumber", number);
			c.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(c);
		} else {
	    	final Intent c = new Intent(this, CallFrameGUIActivity.class);
			c.putExtra("from_dialer", callType);
			c.putExtra("number", number);
			// REORDER_TO_FRONT brings an existing call frame to the front instead of starting a
			// second one.
			c.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			settings.edit().putBoolean("homekeyexit", false).commit();
			startActivity(c);
		}
	}
	
	/**
	 * Stores the line, then posts updateStatusLineTask; with append set, the text is added to the
	 * current line.
	 */
	public final void setStatusLine(final String line, final boolean append) {
		if (append)
			displayStatusLine = displayStatusLine + line;
		else
			displayStatusLine = line;
		
		uiHandler.post(updateStatusLineTask);
	}
	
	public final void showStatusLine(final String string) {
		setStatusLine(string, false);
	}

	public final void setErrorText(final String s) {
		errorText = s;
		refreshStatus();
	}

	final void refreshCallState() {
		uiHandler.post(hideStatusTask);
	}

	public final void showCallEnd() {
		broadcastLocalExtra("display_status", "Call End");
	}
	
	public final void stopDialogue() {
		broadcastLocalExtra("stop_dialogue", "");
	}

	public final void showOperatorCodeDialog() {
		uiHandler.post(showOperatorCodeTask);
	}
	
	/**
	 * Each broadcast carries one key/value extra on the local action, so only receivers in this
	 * process see it.
	 */
	private void broadcastLocalExtra(final String key, final String value) {
		final Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	public final void setDisplayStatus(final String status)
	{
		broadcastLocalExtra("display_status", status);
	}

	public final void setStatusText(final String s) {
		statusText = s;
		refreshStatus();
	}

	public final void setSecondaryText(final String s) {
		secondaryStatusText = s;
		uiHandler.post(updateSecondaryTask);
	}

	public final void setTertiaryText(final String s) {
		tertiaryStatusText = s;
		uiHandler.post(updateTertiaryTask);
	}
	
	// Leading "+1"/"+011" lose the "+", other "+" become "011", 10-digit numbers get a leading "1"
	private static String normalizeNumber(final StringBuilder number) {
		// "+15551234567" becomes "15551234567", "+4420..." becomes "0114420...", and "5551234567"
		// becomes "15551234567".
		String returnValue = number.toString();
		
		// indexOf checks anywhere in the text, not just the start, and both "+" cases drop only
		// the first character.
		if (number.indexOf("+1") != -1) {
    		returnValue = number.substring(1);
    	} else if (number.indexOf("+011") != -1) {
    		returnValue = number.substring(1);
    	} else if (number.indexOf("+") == 0) {
    		// replace changes every "+", not only the leading one.
    		returnValue = returnValue.replace("+", "011");
    	} else if (number.length() == 10) {
    		number.setLength(0);
    		number.append("1");
    		number.append(returnValue);
    		returnValue = number.toString();
		} 

		return returnValue;
	}

	/**
	 * Places the call through the system phone app; with no profile loaded it does nothing.
	 */
	final void dialDirect() {
    	//Check if the config data file was read sucessfully
    	if (configDataFile != null) {
        	String number = normalizeNumber(dialBuffer);
    		
    		// Records dialBuffer after normalizeNumber has run, so a 10-digit entry is logged with
    		// its added "1"; type 3 marks the entry as a direct call.
    		callRecord.number = dialBuffer.toString();
    		callRecord.date = System.currentTimeMillis();
    		callRecord.type = 3;
    		
    		// Both static flags are set before the call starts, so they are already in place when
    		// the system broadcasts the outgoing call that callStartReceiver listens for.
    		ITelMobileDialerGUI.outgoingCall = true;
    		ITelMobileDialerGUI.interceptOutgoingCalls = false;
    		
    		final Intent dial = new Intent(Intent.ACTION_CALL);
    		// The tel: number comes from DialUriBuilder, built from the normalized number, the
    		// profile and the settings.
    		dial.setData(Uri.parse("tel:" + DialUriBuilder.buildDialNumber(number, configDataFile, settings)));
    		startActivity(dial);
    	}
    }

	final void onCallPressed() {
		// When there is no client or the buffer differs from the session number, the buffer is
		// replaced with the field's text unless its digits already match.
		if (sipClient == null || !dialBuffer.toString().equalsIgnoreCase(sipClient.session.number.toString())) {
			String digits = dialBuffer.toString().replaceAll("\\D", "");
			String shown = numberView.getText().toString();
			if (!digits.equalsIgnoreCase(shown)) {
				dialBuffer.setLength(0);
				dialBuffer.append(shown);
			}
		}
		
		// Status 0 means idle and places a call, 1 hands off to ServiceStartThread, and any other
		// status ignores the key. With no client the status counts as 0.
		switch (sipClient != null ? sipClient.getCallStatus() : 0) {
		case 0: {
			// Numbers over 22 characters are refused with an error; 22 characters are allowed.
			if (dialBuffer.length() > 22) {
				setErrorText("Dialled number too long.");
				break;
			}
			// With an empty buffer the call key only loads the last history number into the
			// display and doesn't dial; an empty history leaves the buffer empty.
			if (dialBuffer.length() == 0) {
				// redial the last number
				String lastNumber = numberHistory.getLastCallNumber();
				if (lastNumber.length() != 0) {
					setDialedNumber(lastNumber);
				}
				break;
			}
			int serviceType = settings.getInt("selected_service_type", 0);
			// Reads as (client exists and unregistered) or no network, so going offline always
			// dials through the phone app.
			if (sipClient != null && !sipClient.registered || !NetworkUtil.isNetworkAvailable(this)) {
				dialDirect();
				break;
			}
			// With "Always ask" on in Options, the user picks the way through CALL_OPTION_DIALOG.
			if (settings.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes) {
				// The stored value is a radio button id, compared with R.id.always_ask_yes.
				showDialog(CALL_OPTION_DIALOG);
				break;
			}
			// Type 0 always dials directly; type 1 uses dialViaGsm only on Wi-Fi and type 2 only
			// on mobile data, otherwise dialling directly; other values do nothing.
			switch (serviceType) {
			case 0:
				dialDirect();
				break;
			case 1:
				if (NetworkUtil.isWifiConnected(this)) {
					dialViaGsm();
					break;
				}
				dialDirect();
				break;
			case 2:
				if (NetworkUtil.isMobileConnected(this)) {
					dialViaGsm();
					break;
				}
				dialDirect();
				break;
			default:
				break;
			}
			break;
		}
		case 1:
			// Status 1 hands the key press to ServiceStartThread.
			new ServiceStartThread(this).start();
			break;
		default:
			break;
		}
	}

	/**
	 * The cleanup runs on its own thread, so the key handler returns at once.
	 */
	final void endCall() {
		new GuiCleanupThread(this).start();
	}

	/**
	 * Shutdown work runs on a separate thread, like endCall.
	 */
	final void exitApplication() {
		new GuiShutdownThread(this).start();
	}

	final void initViews() {
		// the client is started here, once the main layout's views are in place; without a profile
		// the profile screen is opened
		dialCurrentNumber();
		requestProfileIfMissing();
	}

	final void onWifiSettingsOpened() {
		// onResume starts the client again once the user comes back from the Wi-Fi settings
		resumeCallPending = true;
	}

	/**
	 * Same as dialCurrentNumber, so a missing operator code shows the code dialog again.
	 */
	final void retry() {
		dialCurrentNumber();
	}

	final void reconnect() {
		// Starts a network check thread and the session thread; the two run on their own threads,
		// with no order between them.
		startNetworkCheck();
		dialCurrentNumber();
	}
	
	private void readProfile() {
		// Try-with-resources closes both streams, and any failure (missing file, wrong class) is
		// printed and leaves configDataFile unchanged.
		try (FileInputStream fis = openFileInput("XMLValues"); ObjectInputStream ois = new ObjectInputStream(fis)) {
			configDataFile = (ServiceConfig) ois.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Picks the active or inactive drawable and posts the change, so any thread may call it.
	 */
	public final void setStatusIcon(final boolean isOn) {
		int icon = R.drawable.inactive;

		if (isOn)
			icon = R.drawable.active;

		uiHandler.post(new BackgroundResourceRunnable(this,
				icon));
	}

	/**
	 * Only posts a ToastRunnable with the text; the statusText field is not changed.
	 */
	public final void postStatusText(final String statusText) {
		uiHandler.post(new ToastRunnable(this, statusText));
	}

	public final String localize(final String localizedString) {
		return ContactLookup.getLocalizedString(this, localizedString);
	}
	
	/**
	 * Every digit goes through uiHandler, so the buffer and field change on the GUI thread even
	 * when input comes from another thread.
	 */
	private void postDialedDigit(final String string) {
		uiHandler.post(new DigitInputRunnable(this, string));
	}

	final void dialViaGsm() {
		// Normalizes the number, which may prepend "1" to dialBuffer, hands it to
		// MessageSendThread and then opens the call frame with the buffer's text.
		String number = normalizeNumber(dialBuffer);
		final MessageSendThread sendMessageTask = new MessageSendThread(this, number);
		sendMessageTask.start();

		startCallFrame("outgoing", dialBuffer.toString());
	}
	
	private void playDtmfTone(final int dtmfCode) {
		// A new player for each key press replaces the field, so the field holds the last tone's
		// player.
		dtmfPlayer = new DTMFPlayer();
		dtmfPlayer.setTone(dtmfCode);
		dtmfPlayer.play();
	}

	/**
	 * Without an operator code, asks for one and returns; otherwise starts EnsureCallSessionTask.
	 */
	public final void dialCurrentNumber()
	{	
		//Check OP_ID
		if(this.getOpCode().length() == 0){
			showOperatorCodeDialog();
			return;
		}
		
		// Each call starts a new thread running the same shared task instance.
		new Thread(dialThreadTask).start();
	}

	/**
	 * Returns true and sets the static flag when it opens the profile screen; the screen's result
	 * is handled as PROFILE_REQUEST.
	 */
	public final boolean requestProfileIfMissing() {
		boolean required = true;
		if (configDataFile == null) {
			startActivityForResult(new Intent(this, updateProfile.class), PROFILE_REQUEST);
			updateProfileRequired = true;
		} else {
			required = false;
		}
		return required;
	}
	
	/**
	 * Copies the stored "PIN" into "password", empty if unset, before sending the local signup
	 * broadcast with requesttype "success".
	 */
	public final void sendSignupSuccess()
	{
		String data = settings.getString("PIN", "");
		settings.edit().putString("password", data).commit();
		
		final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		
		final Intent i = new Intent("com.elvalio.itelmobiledialer.signupintent");
		i.putExtra("requesttype", "success");
		bm.sendBroadcast(i);
	}
	
}
