/*
 * Builds each page from its class name and registers itself on the pager, so a settled swipe moves
 * the tab highlight to match.
 */
package com.qihoo.root;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/** The home screen's pages, one per QihooHomeActivity.fragmentClasses; a swipe selects the page's tab. */
final class HomePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	private final QihooHomeActivity activity;

	HomePagerAdapter(FragmentActivity fragmentActivity, Activity activity, ViewPager viewPager) {
		super(fragmentActivity.getSupportFragmentManager());
		// The cast requires the passed activity to be a QihooHomeActivity; anything else throws a
		// ClassCastException.
		this.activity = (QihooHomeActivity) activity;
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return QihooHomeActivity.fragmentClasses.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Fragment.instantiate uses the class's public no-argument constructor, and
		// FragmentPagerAdapter asks for an item only when that page has no fragment yet.
		return Fragment.instantiate(activity, QihooHomeActivity.fragmentClasses[position].getName());
	}

	@Override
	public void onPageSelected(int position) {
		activity.selectTab(position);
	}

	/**
	 * Scroll progress is not used; only the settled selection matters.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
