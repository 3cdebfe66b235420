/*
 * Serves pages to a ViewPager straight from a list of fragments, indexed by page position.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class CallLogPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	/**
	 * Held by reference; its order is the page order.
	 */
	ArrayList fragments;

	public CallLogPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, ArrayList fragmentArrayList) {
		super(fragmentManager);

		this.fragments = fragmentArrayList;
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}
}
