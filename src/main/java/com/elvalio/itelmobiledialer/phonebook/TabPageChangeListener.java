/*
 * Restyles the four-tab bar when the pager selects a page. The selected tab gets a visible
 * indicator, a pressed icon and a white label, while the other three get a hidden indicator, a
 * normal icon and the tab_text_normal colour. Pages map in order: 0 phone, 1 groups, 2 favourites,
 * 3 contacts. Selecting page 0 also finishes the activity; scroll callbacks do nothing, and a
 * position above 3 changes nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * The host activity; its tab views are looked up by id on each page change instead of being
	 * cached.
	 */
	final PhoneBookFragmentActivity activity;

	TabPageChangeListener(PhoneBookFragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * getColor(int) without a theme is deprecated on newer APIs, which is why this warning is
	 * suppressed.
	 */
	@SuppressWarnings("deprecation")
	public final void onPageSelected(int position) {
		switch (position) {
		// Page 0, the phone tab: it is highlighted and the other three are reset.
		case 0:
			activity.findViewById(R.id.phone_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.phone_ic).setBackgroundResource(R.drawable.ic_phone_pressed);
			((TextView) activity.findViewById(R.id.phone_text)).setTextColor(Color.WHITE);

			// Each case resets every tab explicitly, so the result does not depend on which page
			// was selected before.
			activity.findViewById(R.id.groups_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.groups_ic).setBackgroundResource(R.drawable.ic_group_normal);
			((TextView) activity.findViewById(R.id.groups_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.favourite_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.favorites_ic).setBackgroundResource(R.drawable.ic_favourites_normal);
			((TextView) activity.findViewById(R.id.favorites_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.contacts_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.contacts_ic).setBackgroundResource(R.drawable.ic_contacts_normal);
			((TextView) activity.findViewById(R.id.contacts_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));
			// Selecting the phone page closes this screen. finish() only schedules the close, so
			// the break below still runs.
			activity.finish();
			break;
		// Page 1: only the groups tab is highlighted.
		case 1:
			activity.findViewById(R.id.phone_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.phone_ic).setBackgroundResource(R.drawable.ic_phone_normal);
			((TextView) activity.findViewById(R.id.phone_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.groups_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.groups_ic).setBackgroundResource(R.drawable.ic_group_pressed);
			((TextView) activity.findViewById(R.id.groups_text)).setTextColor(Color.WHITE);

			activity.findViewById(R.id.favourite_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.favorites_ic).setBackgroundResource(R.drawable.ic_favourites_normal);
			((TextView) activity.findViewById(R.id.favorites_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.contacts_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.contacts_ic).setBackgroundResource(R.drawable.ic_contacts_normal);
			((TextView) activity.findViewById(R.id.contacts_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));
			break;
		// Page 2: only the favourites tab is highlighted.
		case 2:
			activity.findViewById(R.id.phone_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.phone_ic).setBackgroundResource(R.drawable.ic_phone_normal);
			((TextView) activity.findViewById(R.id.phone_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.groups_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.groups_ic).setBackgroundResource(R.drawable.ic_group_normal);
			((TextView) activity.findViewById(R.id.groups_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.favourite_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.favorites_ic).setBackgroundResource(R.drawable.ic_favourites_pressed);
			((TextView) activity.findViewById(R.id.favorites_text)).setTextColor(Color.WHITE);

			activity.findViewById(R.id.contacts_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.contacts_ic).setBackgroundResource(R.drawable.ic_contacts_normal);
			((TextView) activity.findViewById(R.id.contacts_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));
			break;
		// Page 3: only the contacts tab is highlighted.
		case 3:
			activity.findViewById(R.id.phone_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.phone_ic).setBackgroundResource(R.drawable.ic_phone_normal);
			((TextView) activity.findViewById(R.id.phone_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.groups_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.groups_ic).setBackgroundResource(R.drawable.ic_group_normal);
			((TextView) activity.findViewById(R.id.groups_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.favourite_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.favorites_ic).setBackgroundResource(R.drawable.ic_favourites_normal);
			((TextView) activity.findViewById(R.id.favorites_text))
					.setTextColor(activity.getResources().getColor(R.color.tab_text_normal));

			activity.findViewById(R.id.contacts_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.contacts_ic).setBackgroundResource(R.drawable.ic_contacts_pressed);
			((TextView) activity.findViewById(R.id.contacts_text)).setTextColor(Color.WHITE);
			break;
		}
	}

	/**
	 * Called repeatedly during a swipe; styling waits for onPageSelected instead.
	 */
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Drag and settle states need no handling here.
	 */
	public final void onPageScrollStateChanged(int state) {
	}
}
