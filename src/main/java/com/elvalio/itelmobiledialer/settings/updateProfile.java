/*
 * Prefills the credential fields from the "MobileDialer" prefs. onUpdate builds the request on the
 * main thread, fetches it with BalanceTask.fetch on a background thread and handles the reply back
 * on the main thread. store parses the reply as XML through text and list, writes the profile file
 * and then the server prefs, and only after that sets the result and finishes. Any failure leaves
 * the screen open and shows the reason in the status line.
 */
package com.elvalio.itelmobiledialer.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Takes the account's credentials, fetches the profile from the operator's web service (the
 * request and ERROR reply of MyProfileAccount, op "profile") and stores it in the private file
 * XMLValues as a serialized ServiceConfig, the switch's and the top-up server's addresses in the
 * prefs switch_ip/switch_port and topup_ip/topup_port; then returns RESULT_OK. A failed fetch
 * says so and writes nothing. The dialer starts it for result 1 and reads that file again
 * whatever the result.
 */
public class updateProfile extends Activity
{
	private SharedPreferences settings;
	private EditText usernameView;
	private EditText passwordView;
	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile);
		settings = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		usernameView = (EditText) findViewById(R.id.profile_username);
		passwordView = (EditText) findViewById(R.id.profile_password);
		statusView = (TextView) findViewById(R.id.profile_status);
		usernameView.setText(settings.getString("username", ""));
		passwordView.setText(settings.getString("password", ""));
	}

	public void onUpdate(View v)
	{
		// MyProfileAccount holds the request's fields and builds and checks it
		final MyProfileAccount request = new MyProfileAccount();
		request.userName = usernameView.getText().toString();
		request.password = passwordView.getText().toString();
		request.authCode = settings.getString("op_code", "");
		request.xmlVersion = "1";
		// The ani sent here is the typed user name, unlike BalanceTask, which sends the stored
		// "phone" pref.
		request.ani = request.userName;
		request.op = "profile";
		statusView.setText(R.string.set_profile_fetching);
		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... urls)
			{
				return BalanceTask.fetch(MyProfileAccount.addRequestParams(request, urls[0]));
			}

			@Override
			protected void onPostExecute(String reply)
			{
				// A null reply means the service gave no answer. A reply that fails
				// isSuccessResponse shows errorText when that is set, otherwise the fixed
				// no-answer text.
				if (reply != null && request.isSuccessResponse(reply))
					store(request, reply);
				else
					statusView.setText(getString(R.string.set_profile_failed,
							request.errorText != null ? request.errorText : "No answer from the web service"));
			}
		}.execute(MyProfileAccount.webServiceUrl(this));
	}

	private void store(MyProfileAccount request, String reply)
	{
		try
		{
			// A parse error in the reply jumps to the catch before the file or the prefs are
			// touched.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
			ServiceConfig profile = new ServiceConfig(request.userName, request.password, text(doc, "Tip"), list(doc, "LanAccess"),
					list(doc, "PinKey"), text(doc, "CheckUpdate"), text(doc, "MyAccount"));
			// The file is written before the prefs. If writing throws, the prefs stay as they were
			// and no result is set.
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput("XMLValues", MODE_PRIVATE));
			oos.writeObject(profile);
			oos.close();
			// text returns null for a missing element, and putString with null removes that key.
			settings.edit().putString("switch_ip", text(doc, "SwitchIP")).putString("switch_port", text(doc, "SwitchPort"))
					.putString("topup_ip", text(doc, "TopupIP")).putString("topup_port", text(doc, "TopupPort")).commit();
			G3SettingsActivity.needsReload = true;
			// RESULT_OK is set only on this path. Leaving the screen any other way keeps
			// Activity's default, RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			statusView.setText(getString(R.string.set_profile_failed, e.toString()));
		}
	}

	/**
	 * Collects the trimmed texts of every element with that tag, at any depth and in document
	 * order. Two LanAccess elements give a list of two; none gives an empty list.
	 */
	private static ArrayList<CharSequence> list(Document doc, String name)
	{
		ArrayList<CharSequence> values = new ArrayList<CharSequence>();
		NodeList nodes = doc.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			values.add(nodes.item(i).getTextContent().trim());
		return values;
	}

	private static String text(Document doc, String name)
	{
		ArrayList<CharSequence> values = list(doc, name);
		// Only the first match counts, so a second SwitchIP element is ignored.
		return values.isEmpty() ? null : values.get(0).toString();
	}
}
