/*
 * Supplies a ViewPager with pages taken straight from a caller's list of fragments. The list is
 * kept by reference rather than copied. Page position n returns list element n, and the page count
 * is the list size, so the order of the list sets the order of the pages.
 */
package com.belrevik.oao8.resume;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 简历页的 ViewPager 适配器，每页一个 ResumeFragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
