/*
 * Hosts three call-log list fragments in a ViewPager with a tab strip above it. Each tab has an
 * indicator and a label; one indicator is visible with a white label while the other two are
 * hidden with gray labels. Tab taps go through onClick and swipes go through
 * CallLogPageChangeListener, and both apply the same styling for pages 0, 1 and 2.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity {

	/**
	 * Maps the contacts, favourites and buddy views to pages 0, 1 and 2; any other view id does
	 * nothing. The styling here must match onPageSelected in CallLogPageChangeListener.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contacts:
			findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
			TextView all = (TextView) findViewById(R.id.all_tab);
			all.setTextColor(Color.WHITE);
			findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
			TextView voipTab = (TextView) findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.GRAY);
			findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
			TextView accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.GRAY);
			// Switching pages also makes the ViewPager call onPageSelected, which applies the same
			// styling again.
			viewPager.setCurrentItem(0);
			break;

		case R.id.favourites:
			findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
			all = (TextView) findViewById(R.id.all_tab);
			all.setTextColor(Color.GRAY);
			findViewById(R.id.voip_indicator).setVisibility(View.VISIBLE);
			voipTab = (TextView) findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.WHITE);
			findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
			accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.GRAY);
			viewPager.setCurrentItem(1);
			break;

		case R.id.buddy:
			findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
			all = (TextView) findViewById(R.id.all_tab);
			all.setTextColor(Color.GRAY);
			findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
			voipTab = (TextView) findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.GRAY);
			findViewById(R.id.accessnumber_indicator).setVisibility(View.VISIBLE);
			accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.WHITE);
			viewPager.setCurrentItem(2);
			break;

		default:
			break;

		}
	}

	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calllog_activity_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);

		// The list order fixes the page order: a VoipCallHistoryFragment at 0, a CallLogFragment
		// at 1 and a CallHistoryFragment at 2, matching the tab cases.
		ArrayList fragments = new ArrayList();

		VoipCallHistoryFragment allCalls = new VoipCallHistoryFragment();
		CallLogFragment voipCalls = new CallLogFragment();
		CallHistoryFragment accessNumberCalls = new CallHistoryFragment();

		fragments.add(allCalls);
		fragments.add(voipCalls);
		fragments.add(accessNumberCalls);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// The adapter keeps this same list and reads the page count from it.
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// Styles tab 0 by hand because the page listener is registered only below, so selecting
		// page 0 above did not trigger onPageSelected.
		findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
		TextView all = (TextView) findViewById(R.id.all_tab);
		all.setTextColor(Color.WHITE);
		findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
		TextView voipTab = (TextView) findViewById(R.id.voip_tab);
		voipTab.setTextColor(Color.GRAY);
		findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
		TextView accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
		accessNumberTab.setTextColor(Color.GRAY);

		// From here on, swipes keep the tab strip in step with the page.
		viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));

	}
}
