/*
 * Feeds a FragmentPagerAdapter. The page count and tab titles come from the titles array given to
 * the constructor, and each page fragment comes from FragmentFactory, so the factory must accept
 * every position from 0 to titles.length - 1.
 */
package com.evnefen.portal.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.FragmentFactory;

/**
 * 主页Adapter
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	@Override
	public Fragment getItem(int position) {
		return FragmentFactory.createFragment(position);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	private String[] titles;

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public MainPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

}
