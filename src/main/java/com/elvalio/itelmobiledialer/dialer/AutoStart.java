package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Opens the dialer screen only when the stored "auto_start" flag is true; a missing key counts as
 * on, as the settings screens show it.
 */
public class AutoStart extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent broadcast)
	{
		SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		boolean auto = preferences.getBoolean("auto_start", true);
		if (auto)
		{
			Intent intent = new Intent(context, ITelMobileDialerGUI.class);
			// A receiver's context has no activity task, so startActivity needs NEW_TASK here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
