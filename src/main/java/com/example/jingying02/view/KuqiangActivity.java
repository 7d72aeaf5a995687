/*
 * Limited-time sale screen that pages through today and the next two days. onCreate fills days
 * with three date strings, then a FragmentPagerAdapter turns each string into a KuQiangFragment
 * and also uses it as the page title.
 */
package com.example.jingying02.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.jingying02.R;
import com.example.jingying02.fragment.KuQiangFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 限时抢购: one page per day, from today on, each a KuQiangFragment of that day.
 */
public class KuqiangActivity extends FragmentActivity {
	/**
	 * Holds "yyyy-MM-dd" strings in page order; the adapter reads it for the count, the fragments
	 * and the titles, so it is filled before setAdapter.
	 */
	private List<String> days = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_kuqiang);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Each pass formats the calendar's day and then steps one day ahead; Calendar.add rolls
		// over month and year ends, so the last day of a month is followed by the 1st.
		for (int i = 0; i < 3; i++) {
			days.add(format.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 1);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only for pages whose fragment it does not
				// already hold.
				return new KuQiangFragment(days.get(position));
			}

			@Override
			public int getCount() {
				return days.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return days.get(position);
			}
		});
	}

	/**
	 * Only the back icon is handled.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
