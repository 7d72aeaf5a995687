/*
 * Gives every ViewPager page callback an empty body, so subclasses override only the ones they
 * need.
 */
package com.example.jingying02.base;

import android.support.v4.view.ViewPager;

//ViewPager页面监听的空实现，按需覆写
public class BasePagerListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
