package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.CallState;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.dialogues.IncomingCallDialogue;
import com.elvalio.itelmobiledialer.settings.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Switch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call engine against the stand-in switch on loopback, driven as the user drives the dialer:
 * its keypad and call button, the call screen's buttons, the command broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SipClientTest.VoiceTrack.class)
public class SipClientTest {
	/** The speaker: counts loud 10 ms frames written to any AudioTrack, at the pace of a real one. */
	@Implements(AudioTrack.class)
	public static class VoiceTrack extends ShadowAudioTrack {
		/**
		 * Written from audio threads and read and reset by the test thread, hence volatile. The ++
		 * updates are not atomic, so the counts only need to be right enough for the thresholds
		 * used.
		 */
		static volatile int loudFrames, brokenFrames;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Each short squared fits in an int (at most 32768² ≈ 1.07e9), and the sum is kept in
			// a long.
			long energy = 0;
			for (int i = offset; i < offset + size; i++) energy += data[i] * data[i];
			// A mean square above 1e6 means an RMS above 1000. The 8000-amplitude tone has a mean
			// square of 8000²/2 = 3.2e7, so its frames count and silence does not.
			if (size > 0 && energy / size > 1000 * 1000) {
				loudFrames++;
				// the microphone's 1 kHz tone has x[n + 4] == -x[n]; a frame pieced from wrong bytes has not
				for (int i = offset; i + 4 < offset + size; i++)
					if (Math.abs(data[i] + data[i + 4]) > 1000) {
						// A frame counts as broken once, at its first mismatch; the 1000 margin
						// absorbs rounding and codec error.
						brokenFrames++;
						break;
					}
			}
			// At 8 samples per ms, an 80-sample write blocks 10 ms, as a real track would.
			sleep(size / 8);
			return size;
		}
	}

	private Switch sw;
	private ActivityController<ITelMobileDialerGUI> dialer;
	private ITelMobileDialerGUI gui;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void microphone() {
		// a 1 kHz tone at the microphone's real pace
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			// Sample counter kept across reads, so the tone's phase runs on without a jump between
			// buffers.
			int t;

			public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
				// With 8 samples per period, the sample rate is 8 kHz for a 1 kHz tone, and
				// sin(2π(t+4)/8) = −sin(2πt/8). That is the x[n+4] = −x[n] rule VoiceTrack checks.
				for (int i = 0; i < size; i++) a[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * t++ / 8));
				sleep(size / 8);
				return size;
			}
		});
	}

	@After
	public void close() {
		// The SIP client is shut down before the screens are destroyed and the switch is closed,
		// so its threads stop first.
		if (gui != null && gui.sipClient != null) gui.sipClient.shutdown();
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		if (sw != null) sw.close();
		DialerDatabase.reset();
	}

	/** Opens the dialer with what the profile fetch writes pointing at a new stand-in switch. */
	private void open(String password, boolean tunnel, int codec) throws Exception {
		// The tunnel flag and codec payload type passed to the switch decide what each test
		// exercises.
		sw = new Switch(0, "stubs/accounts.properties", tunnel, codec).start();
		try (ObjectOutputStream profile = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("XMLValues", 0))) {
			// Saves the profile as a serialized ServiceConfig in the "XMLValues" file. The
			// preferences below give the switch address, credentials and service type.
			profile.writeObject(new ServiceConfig("1001", password, null, new ArrayList<>(), new ArrayList<>(), null, null));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(sw.port()))
				.putString("username", "1001").putString("password", password).putString("phone", "1001")
				.putString("op_code", "1000").putInt("selected_service_type", 2).commit();
		dialer = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup();
		screens.add(dialer);
		gui = dialer.get();
		// 2.1 s of looper time takes the dialer past its 2-second splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the splash
	}

	private void await(BooleanSupplier condition) {
		// Every wait has a 20 s wall-clock limit, after which the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short real sleep lets network and media threads move between idles of the main
			// looper.
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the media thread whose sleep was cut short can see it
			// is being stopped.
			Thread.currentThread().interrupt(); // a media thread being stopped
		}
	}

	private String status() {
		return ((TextView) gui.findViewById(R.id.info)).getText().toString();
	}

	/** The screen that from has opened, as the system would show it. */
	private <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		// Waits until the activity has started a screen, since that often happens on a later
		// looper turn.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Builds the started screen from its own intent and registers it for close().
		ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
		screens.add(screen);
		return screen.get();
	}

	private CallFrameGUIActivity callScreen(String type) {
		CallFrameGUIActivity screen = opened(gui, CallFrameGUIActivity.class);
		assertEquals(type, screen.getIntent().getStringExtra("from_dialer"));
		return screen;
	}

	private static String status(CallFrameGUIActivity screen) {
		return screen.statusView.getText().toString();
	}

	private static boolean showsEnd(CallFrameGUIActivity screen) {
		return screen.findViewById(R.id.endcall_button_space).getVisibility() == View.VISIBLE;
	}

	/** Dials 5550100 on the keypad and waits until the echo callee answers and is heard. */
	private CallFrameGUIActivity callEcho() {
		await(() -> gui.sipClient != null && gui.sipClient.registered);
		// Keys 5,5,5,0,1,0,0 dial 5550100, the callee that echoes audio back.
		for (int key : new int[] { R.id.button_5, R.id.button_5, R.id.button_5, R.id.button_0, R.id.button_1, R.id.button_0, R.id.button_0 })
			gui.findViewById(key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gui.findViewById(R.id.call).performClick();
		CallFrameGUIActivity screen = callScreen("outgoing");
		// "Calling" must show straight away, followed by "Ringing", then state _200_OK, then
		// "Connected" with the end button visible.
		assertEquals("Calling", status(screen));
		await(() -> status(screen).equals("Ringing"));
		await(() -> gui.sipClient.callState == CallState._200_OK);
		await(() -> status(screen).equals("Connected") && showsEnd(screen));
		// Reset so that only frames heard after connection count; more than 30 loud frames means
		// echoed audio is flowing.
		VoiceTrack.loudFrames = 0;
		await(() -> VoiceTrack.loudFrames > 30);
		return screen;
	}

	/** The rows of the call log: number, type, duration. */
	private List<String> callLog() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = DialerDatabase.getInstance(gui).queryCallLog()) {
			while (c.moveToNext())
				rows.add(c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type")) + " " + c.getLong(c.getColumnIndex("duration")));
		}
		return rows;
	}

	private void command(String key, String value, String... extras) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value);
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		LocalBroadcastManager.getInstance(gui).sendBroadcast(intent);
	}

	@Test
	public void registrationFailsWithAWrongPasswordAndSucceedsWithTheRightOne() throws Exception {
		open("wrong", false, 18);
		await(() -> status().startsWith("Registration failed"));
		assertFalse(gui.sipClient.registered);
		assertEquals(R.drawable.inactive, shadowOf(gui.statusImage.getBackground()).getCreatedFromResId());
		// the retry while unregistered reads the prefs again
		gui.settings.edit().putString("password", "alpha1001").commit();
		await(() -> status().equals("Registered"));
		assertTrue(gui.sipClient.registered);
		assertEquals(R.drawable.active, shadowOf(gui.statusImage.getBackground()).getCreatedFromResId());
	}

	@Test
	public void outgoingCallEchoesAudioSendsDtmfAndIsLogged() throws Exception {
		open("alpha1001", false, 18);
		CallFrameGUIActivity screen = callEcho();
		assertEquals(18, gui.sipClient.codecPayloadType);
		screen.findViewById(R.id.cp_five).performClick();
		await(() -> sw.logged("DTMF 5 from 1001"));
		// The timer must show between 00:01 and 00:59 before the call is ended.
		await(() -> screen.timerView.getText().toString().matches("00:(0[1-9]|[1-5]\\d)"));
		screen.findViewById(R.id.endcall_button).performClick();
		await(() -> sw.logged("call 1001 -> 5550100 ended by 1001"));
		await(() -> callLog().size() == 1);
		// Outgoing calls are logged as type 0 with a non-zero duration in seconds.
		assertTrue(callLog().get(0), callLog().get(0).matches("5550100 0 [1-9]\\d*"));
	}

	@Test
	public void audioGoesOnWhenMediaIsResumedRightAfterAPause() throws Exception {
		open("alpha1001", false, 18);
		callEcho();
		// as when a call ends and the next is taken at once, before the media threads reach their waits
		gui.sipClient.callController.pause();
		gui.sipClient.callController.wake();
		gui.sipClient.audioController.pausePlayback();
		gui.sipClient.audioController.resumePlayback();
		VoiceTrack.loudFrames = 0;
		await(() -> VoiceTrack.loudFrames > 30);
	}

	@Test
	public void incomingCallRingsAndIsAnswered() throws Exception {
		open("alpha1001", false, 18);
		await(() -> gui.sipClient != null && gui.sipClient.registered);
		sw.command("ring 5550123 1001");
		CallFrameGUIActivity screen = callScreen("incoming");
		// While the incoming call rings, getCallStatus() is expected to return 1.
		assertEquals(1, gui.sipClient.getCallStatus());
		screen.findViewById(R.id.accept_button).performClick();
		await(() -> sw.logged("answered by 1001"));
		VoiceTrack.loudFrames = 0;
		await(() -> VoiceTrack.loudFrames > 30);
		screen.findViewById(R.id.endcall_button).performClick();
		await(() -> callLog().size() == 1);
		// Incoming calls are logged as type 1.
		assertTrue(callLog().get(0), callLog().get(0).startsWith("5550123 1 "));
		// with the app in the background the call comes as the dialogue; its Yes takes it
		screens.get(screens.size() - 1).pause();
		sw.command("ring 5550124 1001");
		IncomingCallDialogue dialogue = opened(gui, IncomingCallDialogue.class);
		dialogue.onYes(null);
		shadowOf(Looper.getMainLooper()).idle(); // the dialer hears the answer before the screen opens
		CallFrameGUIActivity taken = opened(dialogue, CallFrameGUIActivity.class);
		await(() -> sw.logged("call 5550124 -> 1001: answered by 1001"));
		assertTrue(showsEnd(taken));
		taken.findViewById(R.id.endcall_button).performClick();
		await(() -> sw.logged("call 5550124 -> 1001 ended by 1001"));
	}

	@Test
	public void smsToTwoRecipientsIsDeliveredAndLoggedTwice() throws Exception {
		open("alpha1001", false, 18);
		await(() -> gui.sipClient != null && gui.sipClient.registered);
		// The recipients go in as to1 and to2, and sendsms itself has an empty value.
		command("sendsms", "", "to1", "5550111", "to2", "5550122", "compose", "hi there");
		List<String> rows = new ArrayList<>();
		await(() -> {
			rows.clear();
			try (Cursor c = DialerDatabase.getInstance(gui).querySmsLog()) {
				while (c.moveToNext()) rows.add(c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type")) + " " + c.getString(c.getColumnIndex("content")));
			}
			return rows.size() == 2;
		});
		// Each recipient gets its own row of type 0 with the same text.
		assertTrue(rows.toString(), rows.contains("5550111 0 hi there") && rows.contains("5550122 0 hi there"));
		assertTrue(sw.logged("SMS from 1001 to 5550111: hi there") && sw.logged("SMS from 1001 to 5550122: hi there"));
	}

	@Test
	public void messageGoesOutAndOneComesInToTheMessagesTable() throws Exception {
		open("alpha1001", false, 18);
		await(() -> gui.sipClient != null && gui.sipClient.registered);
		String[][] received = new String[1][];
		LocalBroadcastManager.getInstance(gui).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				received[0] = intent.getStringArrayExtra("incomingmessage");
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		LocalBroadcastManager.getInstance(gui).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
				.putExtra("outgoingmessage", new String[] { "5550100", "hello" }));
		await(() -> received[0] != null);
		assertTrue(sw.logged("message 1001 -> 5550100: hello"));
		assertArrayEquals(new String[] { "5550100", "hello" }, received[0]);
		try (Cursor c = DialerDatabase.getInstance(gui).queryMessagesByNumber("5550100")) {
			assertTrue(c.moveToFirst());
			assertEquals("hello", c.getString(c.getColumnIndex("messagecontent")));
			// The first stored row for 5550100 has the text "hello" and type 1.
			assertEquals(1, c.getInt(c.getColumnIndex("messagetype")));
		}
	}

	@Test
	public void tunnelledConfigurationCarriesACall() throws Exception {
		open("alpha1001", true, 18);
		callEcho();
		// A prefix mode above 0 and no complaint from the switch show that the tunnelled path
		// carried the call.
		assertTrue(gui.sipClient.stunInfo.getPrefixMode() > 0);
		assertFalse(sw.logged("without the tunnel prefix"));
	}

	@Test
	public void g711CarriesAudio() throws Exception {
		// Payload type 8, which the test name calls G.711, replaces 18.
		open("alpha1001", false, 8);
		callEcho();
		assertEquals(8, gui.sipClient.codecPayloadType);
		// brokenFrames is reset together with loudFrames, so a byte mix-up in the codec would show
		// up as at least one broken frame.
		VoiceTrack.loudFrames = VoiceTrack.brokenFrames = 0;
		await(() -> VoiceTrack.loudFrames > 30);
		assertEquals(0, VoiceTrack.brokenFrames);
	}
}
