package com.elvalio.itelmobiledialer.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Obtains the account profile and stores it in the private file XMLValues as a serialized
 * ServiceConfig; the dialer starts it for result 1 and reads that file again whatever the result.
 * Until the profile fetch is written it returns at once with RESULT_CANCELED and leaves the file
 * as it is.
 */
public class updateProfile extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
