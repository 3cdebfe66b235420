/*
 * Shows a fixed about screen from the activity_g3_about layout, with the window title bar removed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class G3AboutActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g3_about);
	}
}
