package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.settings.updateProfile;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.Switch;
import standin.TopupServer;
import standin.WebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-ins of stubs/ on loopback, opens the manifest's
 * launcher activity under Robolectric as a phone would, lets the 2-second splash pass, signs in
 * as account 1001 on the profile screen that the dialer opens at its first start, lets it
 * register, prints what the dialer screen shows and saves target/dialer.png.
 * Not part of the test run (surefire excludes it); run with -Dtest=StartDialer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDialer {
	@Test
	public void start() throws Exception {
		// the switch, the top-up server, and the operator's web service whose profile names both
		Switch sw = new Switch(0, "stubs/accounts.properties", false, 18).start();
		TopupServer topup = TopupServer.start(0);
		WebService webService = WebService.start(0, "stubs/accounts.properties", "127.0.0.1:" + sw.port(), "127.0.0.1:" + topup.port);
		Context context = RuntimeEnvironment.getApplication();
		// Written before the activity is built, so the URL is already in place when the dialer
		// starts.
		context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("web_service_url", webService.url()).commit();

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the package's launch intent by name, so this follows
		// whatever activity the manifest marks as the launcher.
		Activity dialer = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		run(2500, null);
		// Null when the dialer started nothing for a result, which here means a profile already
		// exists and the sign-in block is skipped.
		ShadowActivity.IntentForResult request = shadowOf(dialer).getNextStartedActivityForResult();
		if (request != null) { // no profile yet: the profile screen, filled in as a user would
			updateProfile profile = Robolectric.buildActivity(updateProfile.class, request.intent).setup().get();
			((EditText) profile.findViewById(R.id.profile_username)).setText("1001");
			((EditText) profile.findViewById(R.id.profile_password)).setText("alpha1001");
			// A null view is passed because the handler is called directly rather than through a
			// real click.
			profile.onUpdate(null); // its button's android:onClick
			// Stops early once the profile screen is finishing, which is when its result code and
			// intent are set.
			run(10000, profile);
			print(profile.getWindow().getDecorView());
			// Hands the profile screen's result to the dialer as the system would through
			// onActivityResult.
			shadowOf(dialer).receiveResult(request.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		}
		run(3000, null);
		View root = dialer.getWindow().getDecorView();
		System.out.println("=== " + dialer.getTitle());
		print(root);
		// The decor view is measured and laid out at exactly 480 by 800 so that it fills the
		// bitmap of the same size when drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/dialer.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: target/dialer.png");
	}

	/** Lets the main looper run for up to ms milliseconds, or until the screen closes. */
	private static void run(long ms, Activity screen) throws InterruptedException {
		// Each pass moves the looper clock 100 ms but sleeps only 50 ms of real time. For example,
		// run(2500, null) makes 25 passes: 2.5 s of posted work and about 1.25 s for the socket
		// threads.
		for (long t = 0; t < ms && (screen == null || !screen.isFinishing()); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/**
	 * Prints the text of every non-empty TextView, depth first in child order, and skips the whole
	 * subtree of any view that is INVISIBLE or GONE.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
