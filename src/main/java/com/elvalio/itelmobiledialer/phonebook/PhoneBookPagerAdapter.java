/*
 * Creates a new Fragment for each position the pager requests. getCount fixes the pager at four
 * pages, so positions run from 0 to 3.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class PhoneBookPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private Context context;

	public PhoneBookPagerAdapter(Context context, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public final int getCount() {
		return  4;
	}

	@Override
	public final Fragment getItem(int position) {
		// Positions 0 and any unmatched position keep a blank Fragment, so getItem never returns
		// null.
		Fragment fragment = new Fragment();
		switch (position) {
		case 0:
			fragment = new Fragment();
			break;
		case 1:
			fragment = GroupsFragment.newInstance();
			break;
		case 2:
			fragment = ShowFavoriteFragment.newInstance();
			break;
		case 3:
			fragment = ContactsListFragment.newInstance();
			break;
		default:
			break;
		}
		return fragment;
	}
}
