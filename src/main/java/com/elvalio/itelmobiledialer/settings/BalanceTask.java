package com.elvalio.itelmobiledialer.settings;

import android.os.AsyncTask;

/**
 * Fetches the account balance from the web-service URL it is executed with, for
 * MyProfileAccount. Until the fetch is written it does nothing.
 */
final class BalanceTask extends AsyncTask<String, Void, String>
{
	final MyProfileAccount account;

	BalanceTask(MyProfileAccount account)
	{
		this.account = account;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		return null;
	}
}
