/*
 * Each test gets a fresh Switch and WebService, with the app's prefs pointing at the web service.
 * It loses both only after every dialer it opened has exited. startDialer, opened,
 * enterCredentials and dialerWithProfile drive the real screens in order under Robolectric.
 * waitFor pumps the main looper while the app's background fetches run on real threads.
 */
package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.DialerDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.settings.updateProfile;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Switch;
import standin.WebService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test base: the operator's web service stand-in on a loopback port, the app pointed at it, and
 * the steps a user takes to reach the dialer with a profile.
 */
public abstract class ProfileSession {
	protected WebService webService;
	protected Switch sw;
	protected Context context;
	/**
	 * Holds every dialer started through startDialer, so teardown can take each one through its
	 * exit.
	 */
	private final List<ActivityController<ITelMobileDialerGUI>> dialers = new ArrayList<>();

	@Before
	public void startWebService() throws Exception {
		sw = new Switch(0, "stubs/accounts.properties", false, 18).start();
		// Started after the switch because the web service is given the switch's port, read back
		// with port().
		webService = WebService.start(0, "stubs/accounts.properties", "127.0.0.1:" + sw.port(), "127.0.0.1:5098");
		context = RuntimeEnvironment.getApplication();
		// Written before any activity starts, so the very first request already goes to this web
		// service.
		prefs().edit().putString("web_service_url", webService.url()).commit();
		// Static state survives from one test to the next, so it is reset here before any dialer
		// starts.
		DialerDatabase.reset();
		ITelMobileDialerGUI.interceptOutgoingCalls = true;
		ITelMobileDialerGUI.outgoingCall = false;
	}

	@After
	public void stopWebService() {
		// the dialers' own exit command stops their clients; then they close
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("exit", true));
		// Each dialer must be finishing before its lifecycle is taken down. The servers are closed
		// only after all the dialers.
		for (ActivityController<ITelMobileDialerGUI> dialer : dialers) {
			waitFor(dialer.get()::isFinishing);
			dialer.pause().stop().destroy();
		}
		webService.stop();
		sw.close();
	}

	protected android.content.SharedPreferences prefs() {
		return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	/** Opens the dialer as the launcher does and lets the splash pass. */
	protected ITelMobileDialerGUI startDialer() {
		ActivityController<ITelMobileDialerGUI> controller = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup();
		dialers.add(controller);
		ITelMobileDialerGUI dialer = controller.get();
		// Advances the main looper's clock by 2.1 s and runs every task posted within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return dialer;
	}

	/** The screen the dialer opened last, built from the intent it started. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Takes the intent off the shadow's queue, so a second call sees the next one. The
		// activity is then built from that intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Enters the credentials on the profile screen the dialer opened and taps the button. */
	protected updateProfile enterCredentials(ITelMobileDialerGUI dialer, String user, String password) {
		updateProfile screen = opened(dialer, updateProfile.class);
		((EditText) screen.findViewById(R.id.profile_username)).setText(user);
		((EditText) screen.findViewById(R.id.profile_password)).setText(password);
		// onUpdate does not read its view argument, so calling it with null acts as the tap.
		screen.onUpdate(null);
		TextView status = (TextView) screen.findViewById(R.id.profile_status);
		// Success finishes the screen; failure leaves it open with a status that starts with
		// "Profile not".
		waitFor(() -> screen.isFinishing() || status.getText().toString().startsWith("Profile not"));
		return screen;
	}

	/** A dialer that fetched the profile of account 1001 at its first start. */
	protected ITelMobileDialerGUI dialerWithProfile() {
		ITelMobileDialerGUI dialer = startDialer();
		updateProfile screen = enterCredentials(dialer, "1001", "alpha1001");
		// Hands the screen's result back to the dialer as onActivityResult, matched to the request
		// through the intent the dialer started it with.
		shadowOf(dialer).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return dialer;
	}

	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 s of wall-clock time, because the fetch runs on a real thread. Each
		// pass idles the main looper so that posted results such as onPostExecute run.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
