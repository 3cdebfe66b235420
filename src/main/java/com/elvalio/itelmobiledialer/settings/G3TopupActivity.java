/*
 * Offers top-up options. onCreate reads the saved ServiceConfig from "XMLValues" before it builds
 * the screen, and a click on the first option opens the address from getCheckUpdate in a viewer.
 * If the file is missing or unreadable, profile stays null and that click does nothing.
 */
package com.elvalio.itelmobiledialer.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class G3TopupActivity extends Activity implements View.OnClickListener {

	ServiceConfig profile;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topup_via_g3:
			// Needs both a loaded profile and an address; otherwise the click is ignored.
			if (profile != null && profile.getCheckUpdate() != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(profile.getCheckUpdate())));
				
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try (FileInputStream fis = openFileInput("XMLValues")) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			profile = (ServiceConfig) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Comes before setContentView, which is where window features must be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topup_option);
		LinearLayout btnG3 = (LinearLayout) findViewById(R.id.topup_via_g3);
		LinearLayout btnGplay = (LinearLayout) findViewById(R.id.topup_via_gplay);

		btnG3.setOnClickListener(this);
		btnGplay.setOnClickListener(this);

	}


}
