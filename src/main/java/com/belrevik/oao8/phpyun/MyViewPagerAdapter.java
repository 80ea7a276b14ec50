/*
 * Supplies the home carousel pages to a ViewPager from a fixed list of Views. Each page's key
 * object is the View itself, which lets isViewFromObject use a plain identity check.
 */
package com.belrevik.oao8.phpyun;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 首页轮播图的适配器：每页一个 View
 */
public class MyViewPagerAdapter extends PagerAdapter {

	/**
	 * A View can have only one parent, so each entry must be a distinct View.
	 */
	private List<View> viewList;
	private Context context;

	public MyViewPagerAdapter(List<View> viewList, Context context) {
		this.viewList = viewList;
		this.context = context;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(viewList.get(position));
	}

	/**
	 * The View is added to the pager and returned as the page key; isViewFromObject relies on
	 * that.
	 */
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(viewList.get(position));
		return viewList.get(position);
	}

	public int getCount() {
		return viewList.size();
	}

	/**
	 * Identity comparison works only because instantiateItem returns the page View itself.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public void startUpdate(View container) {
	}

	public void finishUpdate(View container) {
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means no page state is kept across configuration changes.
	 */
	public Parcelable saveState() {
		return null;
	}

}
