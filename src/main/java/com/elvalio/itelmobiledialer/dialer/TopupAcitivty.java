/*
 * Runs the top-up wizard as three pages of a ViewFlipper, doing each server round trip in a
 * background task behind a numbered progress dialog. onCreate reads the server address and account
 * from the MobileDialer preferences and starts the country fetch. onNext1 saves the typed amount
 * and fetches operators, and onNext2 copies the choices into the validation fields. Tasks and
 * listeners are given this activity, so its socket, streams, lists and selections are the state
 * the steps share. Back buttons only flip pages, and onDestroy closes the socket.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-up wizard in three steps on one connection to the top-up server: the country list and the
 * amount, then operator and top-up type, then the server's validation of amount and cost.
 * Messages are a big-endian 16-bit type and body length followed by type-length-value attributes.
 */
public class TopupAcitivty extends Activity
{
	Socket socket;
	String host;
	int port;
	OutputStream outputStream;
	InputStream inputStream;

	String userId;
	String secret;
	String token;

	List<TopupListItem> countries = new ArrayList<TopupListItem>();
	List<TopupListItem> operators = new ArrayList<TopupListItem>();
	List topupItems = new ArrayList();
	Map<Integer, List<TopupListItem>> topupTypes = new HashMap<Integer, List<TopupListItem>>();

	/**
	 * These stay -1 until a selection sets them.
	 */
	int selectedCountryId = -1;
	int selectedOperatorId = -1;
	int selectedItemId = -1;
	int serviceId;
	String selectedCountryName;
	String selectedOperatorName;
	String selectedItemLabel;

	String amount;
	String currency;
	String topupAmount;
	String amountCurrency;
	String orgCost;
	String systemCurrency;
	String statusMessage;

	AsyncTask countryTask;

	private ViewFlipper steps;
	private EditText amountEdit;
	private Spinner countrySpinner;
	private Spinner operatorSpinner;
	private Spinner topupTypeSpinner;

	/**
	 * Stores the low 16 bits big-endian and drops higher bits, so 0x1234 gives 0x12 then 0x34.
	 */
	static void writeShort(byte[] buffer, int offset, int value)
	{
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	static void writeUint16(byte[] buffer, int offset, int value)
	{
		writeShort(buffer, offset, value);
	}

	static int readShort(byte[] buffer, int offset)
	{
		// Masking with 0xff stops sign extension, so the result is always 0..65535; for example,
		// bytes 0xFF 0x01 give 65281, not a negative.
		return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
	}

	static int readUint16(byte[] buffer, int offset)
	{
		return readShort(buffer, offset);
	}

	/**
	 * Reads one reply into buffer: the 4-byte header, then the body of the length it gives, however
	 * the reply is split. The buffer grows to fit a longer reply; the one holding it is returned.
	 */
	static byte[] readReply(InputStream in, byte[] buffer) throws IOException
	{
		DataInputStream reply = new DataInputStream(in);
		// The buffer must hold at least 4 bytes. readFully blocks until every byte arrives and
		// throws EOFException if the stream ends first, so a partial reply is never returned.
		reply.readFully(buffer, 0, 4);
		// Bytes 2-3 give the body length, and the copy keeps the header. For example, a 600-byte
		// body in a 512-byte buffer grows it to 604.
		buffer = Arrays.copyOf(buffer, Math.max(buffer.length, readShort(buffer, 2) + 4));
		reply.readFully(buffer, 4, readShort(buffer, 2));
		return buffer;
	}

	/**
	 * The string value of the attribute that starts at offset.
	 */
	static String readString(byte[] buffer, int offset)
	{
		// An attribute is a 2-byte type, a 2-byte length, then the value. The value is decoded
		// with the platform default charset.
		return new String(buffer, offset + 4, readShort(buffer, offset + 2));
	}

	/**
	 * Reads an id-name attribute (a 16-bit id, then the name) into item and returns the bytes it
	 * takes.
	 */
	static int readAttribute(byte[] buffer, int offset, TopupListItem item)
	{
		int length = readShort(buffer, offset + 2);
		item.itemId = readShort(buffer, offset + 4);
		// The length counts the 2-byte id. A length of 7 gives a 5-byte name and returns 11, the
		// step to the next attribute's offset.
		item.label = new String(buffer, offset + 6, length - 2);
		return length + 4;
	}

	final List<TopupListItem> topupTypesFor(int operatorId)
	{
		// On the first lookup an empty list is created and stored, so callers can add to it and
		// find it again later.
		List<TopupListItem> list = topupTypes.get(operatorId);
		if (list == null)
		{
			list = new ArrayList<TopupListItem>();
			topupTypes.put(operatorId, list);
		}
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup);

		steps = (ViewFlipper) findViewById(R.id.topup_steps);
		amountEdit = (EditText) findViewById(R.id.topup_amount);
		amountEdit.setOnEditorActionListener(new TopupEditorActionListener(this));
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		operatorSpinner = (Spinner) findViewById(R.id.operator_spinner);
		topupTypeSpinner = (Spinner) findViewById(R.id.topup_type_spinner);
		topupTypeSpinner.setOnItemSelectedListener(new TopupItemSelectedListener(this));

		// The top-up server is the one the profile names, and the account is the dialer's.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
		host = settings.getString("topup_ip", "0.0.0.0");
		// parseInt throws NumberFormatException if the stored port is not a number. When unset,
		// the port is 0 and the host is 0.0.0.0.
		port = Integer.parseInt(settings.getString("topup_port", "0"));
		userId = settings.getString("username", "");
		secret = settings.getString("password", "");

		// Dialog 0 covers the country fetch, and its cancel goes to TopupCancelFinishListener.
		showDialog(0);
		countryTask = new TopupCountryListTask(this, (byte) 0).execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closing ends the one connection the steps share, and a failure to close is ignored.
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The wait while the server answers; cancelling it steps back as the listener does. */
	private Dialog progressDialog(int message, DialogInterface.OnCancelListener onCancel)
	{
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(message));
		dialog.setOnCancelListener(onCancel);
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The ids follow the wizard: 0 countries, 1 operators, 2 validation, 3 status. showDialog
		// caches a dialog per id, so case 3 takes statusMessage as it stood when the dialog was
		// first built, unless the dialog is removed.
		switch (id)
		{
			case 0:
				return progressDialog(R.string.topup_fetching_countries, new TopupCancelFinishListener(this));
			case 1:
				return progressDialog(R.string.topup_fetching_operators, new TopupBack2CancelListener(this));
			case 2:
				return progressDialog(R.string.topup_validating, new TopupBack3CancelListener(this));
			case 3:
				return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(statusMessage)
						.setPositiveButton(R.string.ok, new TopupBack3ClickListener(this))
						.setOnCancelListener(new TopupBack3DismissListener(this)).create();
			default:
				return null;
		}
	}

	/**
	 * The country list has arrived: step one shows it.
	 */
	final void showCountries()
	{
		countrySpinner.setAdapter(new TopupCountrySpinnerAdapter(this, (byte) 0));
		countrySpinner.setOnItemSelectedListener(new TopupCountrySelectedListener(this, (byte) 0));
		steps.setDisplayedChild(0);
	}

	final void setupOperatorSpinner()
	{
		operatorSpinner.setAdapter(new TopupOperatorSpinnerAdapter(this, (byte) 0));
		operatorSpinner.setOnItemSelectedListener(new TopupOperatorSelectedListener(this, (byte) 0));
	}

	final void updateTopupOptions()
	{
		// topupItems becomes the map's own list, not a copy, so adding to one changes the other.
		topupItems = topupTypesFor(selectedOperatorId);
		topupTypeSpinner.setAdapter(new TopupSpinnerAdapter(this));
	}

	public void onNext1(View view)
	{
		// The amount is kept before the page flips, and step two is shown under the operators
		// progress dialog.
		amount = amountEdit.getText().toString();
		steps.setDisplayedChild(1);
		showDialog(1);
		new TopupOperatorListTask(this, (byte) 0).execute();
	}

	public void onNext2(View view)
	{
		// Copies the wizard's choices into the fields used for validation; serviceId is the
		// selected operator's id.
		topupAmount = amount;
		amountCurrency = currency;
		serviceId = selectedOperatorId;
		steps.setDisplayedChild(2);
		showDialog(2);
		new TopupBalanceTask(this).execute();
	}

	public void onBack2(View view)
	{
		// Only the page changes; lists and selections kept in fields stay as they were.
		steps.setDisplayedChild(0);
	}

	public void onBack3(View view)
	{
		steps.setDisplayedChild(1);
	}
}
