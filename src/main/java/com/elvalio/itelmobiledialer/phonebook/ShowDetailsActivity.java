/*
 * Shows one contact's name, photo, phone numbers and favorite star. The contact is named by the
 * intent extras name and _id. onCreate looks up the favorite flag, the phone numbers and the photo
 * through ContactLookup, then hands the numbers to NumberListAdapter for the list. Clicks on the
 * star go to FavouriteToggleListener, and updateFavoriteIcon redraws the star from the current
 * favorite state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.ArrayList;

public class ShowDetailsActivity extends Activity {
	private ImageButton favButton = null;
	private ListView phoneNumberList;
	private String name = null;
	Long contactId = null;
	private String filterText = "";

	final void updateFavoriteIcon() {
		boolean isFavorite = false;
		// Any exception from the lookup is logged and treated as not a favorite, so the star shows
		// as off.
		try {
			isFavorite = ContactLookup.isFavourite(this, contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("
					+ e.getMessage() + ")");
		}
		if (isFavorite)
			favButton.setImageResource(android.R.drawable.btn_star_big_on);
		else
			favButton.setImageResource(android.R.drawable.btn_star_big_off);
	};

	// Broadcasts a single key/value extra to the dialer UI inside the app.
	static void sendDialerIntent(ShowDetailsActivity activity, String key,
			String value) {
		// LocalBroadcastManager delivers this only to receivers registered in the same process.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showdetails);
		name = this.getIntent().getStringExtra("name");
		// Without an _id extra, contactId is -1 and every lookup below runs with that value.
		contactId = this.getIntent().getLongExtra("_id", -1L);
		favButton = (ImageButton) findViewById(R.id.fav);
		favButton
				.setOnClickListener(new FavouriteToggleListener(this));
		updateFavoriteIcon();
		ArrayList numberList = ContactLookup.getPhoneNumbers(this, contactId
				+ "");
		ImageView img = (ImageView) findViewById(R.id.contact_image);
		Bitmap bitmap = ContactLookup.getContactPhoto(this, contactId.longValue());
		if (bitmap == null) {
			img.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			img.setImageBitmap(bitmap);
		}

		TextView nameView = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);
		nameView.setText(name);
		NumberListAdapter listAdapter = new NumberListAdapter(this,
				this, numberList);
		phoneNumberList.setAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
