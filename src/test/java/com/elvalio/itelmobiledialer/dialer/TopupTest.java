/*
 * Drives the top-up wizard end to end under Robolectric against a TopupServer that listens on
 * loopback and is started fresh before each test and closed after it. startServer writes the
 * server's host and port and an account into the "MobileDialer" preferences, so the wizard finds
 * them when it opens. openAndValidate walks the wizard from the More screen through country,
 * amount and validation, and each test then checks the step, cost or error the wizard shows.
 * Replies are handled off the main thread, so waitFor keeps advancing the main looper until a
 * condition holds or ten seconds pass.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.TopupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The top-up wizard as the user reaches it (More, then Top-up) against the top-up stand-in on
 * loopback, whose data file stubs/topup-data.properties holds the rates used below.
 */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {
	private TopupServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; server.port then holds the real one, which is
		// what goes into the preferences below.
		server = TopupServer.start(0);
		// The server's address as the profile fetch stores it, and the stored account.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("topup_ip", "127.0.0.1").putString("topup_port", String.valueOf(server.port))
				.putString("username", "1001").putString("password", "alpha1001").commit();
	}

	@After
	public void stopServer() throws Exception {
		// Closing after every test releases the port and any state the server holds, such as the
		// inPieces flag.
		server.close();
	}

	@Test
	public void topupFromCountryToCost() throws Exception {
		TopupAcitivty topup = openAndValidate(1, "1000"); // India: Monsoon Cellular, Airtime
		TextView cost = topup.findViewById(R.id.cost);
		// The cost is filled in only after the server's reply is handled, so the assertions wait
		// until the text is non-empty.
		waitFor(() -> cost.getText().length() > 0);
		assertEquals("1000 INR", ((TextView) topup.findViewById(R.id.amount)).getText().toString());
		assertEquals("13.25 USD", cost.getText().toString()); // 1000 * 0.013 + 0.25
		// Child 2 of the topup_steps flipper is the step reached after a successful validation;
		// the refused case below stays on child 1.
		assertEquals(2, ((ViewFlipper) topup.findViewById(R.id.topup_steps)).getDisplayedChild());
	}

	@Test
	public void repliesArrivingInPiecesAreReadWhole() throws Exception {
		// With replies split across several writes, the wizard has to assemble a reply from more
		// than one read; every assertion of the whole-reply test must still hold.
		server.inPieces = true;
		topupFromCountryToCost();
	}

	@Test
	public void refusedAmountShowsServersMessage() throws Exception {
		TopupAcitivty topup = openAndValidate(0, "500"); // United Kingdom: Northwind Mobile, Airtime
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; the loop
		// waits for the message dialog shown while a validation is refused.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The amount must be from 5 to 100 GBP.", shadowOf(alert).getMessage().toString());
		// Confirming the refusal dismisses the dialog; the idle lets the wizard react before the
		// step and the empty cost are checked.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, ((ViewFlipper) topup.findViewById(R.id.topup_steps)).getDisplayedChild());
		assertEquals("", ((TextView) topup.findViewById(R.id.cost)).getText().toString());
	}

	/** Opens the wizard from More, picks the country, enters the amount and validates it. */
	private TopupAcitivty openAndValidate(int country, String amount) throws Exception {
		MoreOptionsActivity more = Robolectric.setupActivity(MoreOptionsActivity.class);
		more.findViewById(R.id.more_topup).performClick();
		// Clicking More's top-up entry only records the intent, so the wizard is built from that
		// recorded intent to reproduce the launch.
		TopupAcitivty topup = Robolectric.buildActivity(TopupAcitivty.class, shadowOf(more).getNextStartedActivity()).setup().get();
		Spinner countries = topup.findViewById(R.id.country_spinner);
		// The countries come from the server, so the spinner is empty until its reply has been
		// handled.
		waitFor(() -> countries.getCount() == 3);
		// The index follows the server's order, as the callers use it: 0 for United Kingdom and 1
		// for India.
		countries.setSelection(country);
		idle();
		EditText amountEdit = topup.findViewById(R.id.topup_amount);
		amountEdit.setText(amount);
		// Pressing Go on the amount field is what sends the amount off, after which the type
		// spinner gets its entries.
		amountEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
		Spinner types = topup.findViewById(R.id.topup_type_spinner);
		waitFor(() -> types.getCount() > 0);
		// The extra idle lets the spinner's selection callbacks run before Next is pressed, so the
		// wizard has a type chosen.
		idle();
		topup.findViewById(R.id.topup_next2).performClick();
		return topup;
	}

	private static void idle() {
		// idleFor advances the paused main looper's clock by 50 ms and runs every task due by
		// then, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds from now; past it the assertTrue below fails the test with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			// The short sleep gives the server and worker threads real time to answer between
			// looper passes.
			Thread.sleep(20);
		}
	}
}
