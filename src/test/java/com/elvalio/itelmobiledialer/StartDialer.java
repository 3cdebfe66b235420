package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the manifest's launcher activity under Robolectric as a phone
 * would, lets the splash pass, prints what the dialer screen shows and saves target/dialer.png.
 * Not part of the test run (surefire excludes it); run with -Dtest=StartDialer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDialer {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The stand-in switch (stubs/standin/Switch) beside the app, on loopback. STAND-IN FOR THE
		// PROFILE FETCH (issue 4): the prefs it would write, pointing the dialer at this switch.
		Switch sw = new Switch(0, "stubs/accounts.properties", false, 18).start();
		context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("switch_ip", "127.0.0.1")
				.putString("switch_port", String.valueOf(sw.port())).putString("username", "1001").putString("password", "alpha1001")
				.putString("phone", "1001").putString("op_code", "1000").putInt("selected_service_type", 2).commit();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity dialer = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		for (int i = 0; i < 40; i++) { // the 2-second splash, then the client's start-up
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = dialer.getWindow().getDecorView();
		System.out.println("=== " + dialer.getTitle());
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/dialer.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: target/dialer.png");
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
