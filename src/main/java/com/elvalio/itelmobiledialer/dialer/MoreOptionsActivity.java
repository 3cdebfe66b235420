/*
 * A menu screen whose buttons lead to the further screens. onClick must be bound through the
 * layout's android:onClick attributes, because nothing in the code registers it. This activity
 * stays on the back stack, so leaving any of the started screens returns here.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ims.MessengerActivity;
import com.elvalio.itelmobiledialer.settings.AudioSettings;
import com.elvalio.itelmobiledialer.sms.SMSHistoryActivity;

/**
 * The main menu's "More": one button for each further screen.
 */
public class MoreOptionsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_options);
	}

	/**
	 * Public, with a single View parameter, so that layout XML can bind it; a view id not listed
	 * below does nothing.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.more_messenger:
				startActivity(new Intent(this, MessengerActivity.class));
				break;
			case R.id.more_sms:
				startActivity(new Intent(this, SMSHistoryActivity.class));
				break;
			case R.id.more_topup:
				startActivity(new Intent(this, TopupAcitivty.class));
				break;
			case R.id.more_options:
				startActivity(new Intent(this, Options.class));
				break;
			case R.id.more_audio:
				startActivity(new Intent(this, AudioSettings.class));
				break;
			case R.id.more_help:
				startActivity(new Intent(this, G3HelpActivity.class));
				break;
			case R.id.more_about:
				startActivity(new Intent(this, G3AboutActivity.class));
				break;
			default:
				break;
		}
	}
}
