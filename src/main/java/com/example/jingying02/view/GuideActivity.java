/*
 * Shows the first-run guide as full-screen pictures in a ViewPager, with a start button that
 * appears on the last page. Tapping the button opens the main screen and closes the guide.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.jingying02.R;

/**
 * 导航界面: the first-run guide pages; the last one goes on to the main screen.
 */
public class GuideActivity extends Activity {
	/**
	 * One page per drawable, in this order; the page count comes from this array's length.
	 */
	private int[] pics = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		startBtn = (Button) findViewById(R.id.button1);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView, so the pager matches views by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(pics[position]);
				// The view is added here and removed in destroyItem, so the pager only holds the
				// pages it keeps alive.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// onPageSelected fires only when the page changes, so on the first page the button keeps
		// the visibility set by the layout.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示"立即体验"
				startBtn.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The guide is finished so that back from the main screen does not return to it.
			startActivity(new Intent(GuideActivity.this, MainFragmentActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
