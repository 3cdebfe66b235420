/*
 * Hosts the phonebook as a four-page ViewPager filled by PhoneBookPagerAdapter, with tab views
 * whose clicks switch the page. It opens on the contacts page, index 3, and marks the contacts tab
 * by showing its indicator, its pressed icon and white label text. TabPageChangeListener handles
 * page changes after that.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class PhoneBookFragmentActivity extends FragmentActivity {

	private ViewPager viewPager;
	private PhoneBookPagerAdapter pagerAdapter;
	
	/**
	 * Mapping from tab to position: phone 0, groups 1, favorites 2, contacts 3. These must stay in
	 * step with PhoneBookPagerAdapter.getItem(int).
	 */
	public void onClick(View v) {
		Log.v("Tab id", v.getId() + "");
		switch (v.getId()) {
		case R.id.contacts:
			viewPager.setCurrentItem(3);
			break;
		case R.id.groups:
			viewPager.setCurrentItem(1);
			break;
		case R.id.favorites:
			viewPager.setCurrentItem(2);
			break;
		case R.id.phone:
			viewPager.setCurrentItem(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.phonebook_main);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new PhoneBookPagerAdapter(getApplicationContext(), getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(3);
		// The page-change listener is attached only after setCurrentItem(3), so it never sees this
		// first selection. That is why the contacts tab highlight is set by hand here.
		findViewById(R.id.phone_indicator).setVisibility(View.INVISIBLE);
		findViewById(R.id.groups_indicator).setVisibility(View.INVISIBLE);
		findViewById(R.id.favourite_indicator).setVisibility(View.INVISIBLE);
		findViewById(R.id.contacts_indicator).setVisibility(View.VISIBLE);
		findViewById(R.id.contacts_ic).setBackgroundResource(
				R.drawable.ic_contacts_pressed);
		((TextView) findViewById(R.id.contacts_text)).setTextColor(Color.WHITE);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
	}
}
