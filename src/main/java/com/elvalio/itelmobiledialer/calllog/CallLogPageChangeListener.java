/*
 * Keeps CallLogActivity's tab strip in step with the ViewPager: when a page is selected it shows
 * that page's indicator with a white label and hides the other two with gray labels. Scroll
 * progress and scroll state changes are ignored.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * All views are looked up through this activity each time a page is selected.
	 */
	final CallLogActivity activity;

	CallLogPageChangeListener(CallLogActivity callLogActivity) {
		this.activity = callLogActivity;
	}

	/**
	 * Left empty; the tabs change only when a page is selected, not while dragging.
	 */
	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	/**
	 * Positions 0, 1 and 2 are the same pages as the activity's fragment list and tab cases; each
	 * case repeats the styling CallLogActivity.onClick applies, so a change to one must be made in
	 * both.
	 */
	@Override
	public final void onPageSelected(int position) {
		switch (position) {
		// Page 0 highlights the all tab and dims the voip and access-number tabs.
		case 0:
			this.activity.findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
			TextView all = (TextView) this.activity.findViewById(R.id.all_tab);
			all.setTextColor(Color.WHITE);
			this.activity.findViewById(R.id.voip_indicator).setVisibility(
					View.INVISIBLE);
			TextView voipTab = (TextView) this.activity
					.findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.GRAY);
			this.activity.findViewById(R.id.accessnumber_indicator)
					.setVisibility(View.INVISIBLE);
			TextView accessNumberTab = (TextView) this.activity
					.findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.GRAY);
			break;

		case 1:
			this.activity.findViewById(R.id.all_indicator).setVisibility(
					View.INVISIBLE);
			all = (TextView) this.activity.findViewById(R.id.all_tab);
			all.setTextColor(Color.GRAY);
			this.activity.findViewById(R.id.voip_indicator).setVisibility(
					View.VISIBLE);
			voipTab = (TextView) this.activity.findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.WHITE);
			this.activity.findViewById(R.id.accessnumber_indicator)
					.setVisibility(View.INVISIBLE);
			accessNumberTab = (TextView) this.activity
					.findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.GRAY);
			break;

		case 2:
			this.activity.findViewById(R.id.all_indicator).setVisibility(
					View.INVISIBLE);
			all = (TextView) this.activity.findViewById(R.id.all_tab);
			all.setTextColor(Color.GRAY);
			this.activity.findViewById(R.id.voip_indicator).setVisibility(
					View.INVISIBLE);
			voipTab = (TextView) this.activity.findViewById(R.id.voip_tab);
			voipTab.setTextColor(Color.GRAY);
			this.activity.findViewById(R.id.accessnumber_indicator)
					.setVisibility(View.VISIBLE);
			accessNumberTab = (TextView) this.activity
					.findViewById(R.id.access_number_tab);
			accessNumberTab.setTextColor(Color.WHITE);
			break;

		// Any other position leaves the tab strip as it was.
		default:
			break;
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
