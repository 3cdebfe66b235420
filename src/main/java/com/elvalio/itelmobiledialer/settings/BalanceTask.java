/*
 * Runs the balance request off the main thread. The constructor copies the stored account and the
 * fixed op "balance" into MyProfileAccount's request fields. doInBackground turns those fields
 * into the request URL and fetches it, and onPostExecute parses the reply into account.balance and
 * shows a toast. fetch is static and is shared with updateProfile.
 */
package com.elvalio.itelmobiledialer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the account balance from the web-service URL it is executed with, for
 * MyProfileAccount, and shows it, or the service's error text. The account fields it sends are
 * the stored account's.
 */
final class BalanceTask extends AsyncTask<String, Void, String>
{
	final MyProfileAccount account;

	BalanceTask(MyProfileAccount account)
	{
		this.account = account;
		SharedPreferences settings = account.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		account.userName = settings.getString("username", "");
		account.password = settings.getString("password", "");
		account.authCode = settings.getString("op_code", "");
		account.xmlVersion = "1";
		account.ani = settings.getString("phone", "");
		account.op = "balance";
		// Cleared before the request is sent, so the toast can show only an error text that was
		// set during this request.
		account.errorText = null;
	}

	/**
	 * The reply's text, or null when the service gives no answer.
	 */
	static String fetch(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The connect and each read may wait up to 15 s. A timeout throws, so it ends as null,
			// the same as no answer.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			// The whole body is decoded at once, so a UTF-8 character split across two 4096-byte
			// reads still decodes correctly.
			return reply.toString("UTF-8");
		}
		catch (Exception e)
		{
			// Any failure gives null, including an HTTP error status, for which getInputStream
			// throws.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected String doInBackground(String... urls)
	{
		return fetch(MyProfileAccount.addRequestParams(account, urls[0]));
	}

	@Override
	protected void onPostExecute(String reply)
	{
		String text;
		if (reply != null && account.isSuccessResponse(reply))
		{
			MyProfileAccount.parseBalance(account, reply);
			text = "Balance: " + account.balance;
		}
		else
			text = account.errorText != null ? account.errorText : "No answer from the web service";
		Toast.makeText(account, text, Toast.LENGTH_LONG).show();
	}
}
