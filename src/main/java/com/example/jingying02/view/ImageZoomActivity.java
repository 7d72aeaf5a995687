/*
 * Full-screen swipe viewer for the images passed in the intent, where the page on screen can be
 * deleted. The ViewPager adapter builds one ImageView per entry of the shared images list. A
 * page-change listener and showPosition keep the "n/total" label in step with the pager. A delete
 * removes the entry from this list and from EvaluateOrderActivity.mDataList, then either closes
 * the viewer once nothing is left or rebuilds the pages.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.biz.ImageItem;

import java.util.List;

//评价图片大图浏览，可删除（同时从评价页的图片列表删除）
public class ImageZoomActivity extends Activity {
	/**
	 * Filled from the "image_list" extra in onCreate; the adapter and the counter both read it, so
	 * it must be set before setAdapter runs.
	 */
	List<ImageItem> images;
	ViewPager viewPager;
	TextView positionTv;
	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageZoomActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Glide loads each entry's sourcePath into the new view asynchronously, so the page
			// can appear before its image does.
			Glide.with(ImageZoomActivity.this).load(images.get(position).sourcePath).into(imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page after a
			// delete, so the pages after the removed one show their new images instead of stale
			// views.
			return POSITION_NONE;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_image_zoom);
		images = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		positionTv = (TextView) findViewById(R.id.textView1);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("current_img_position", 0));
		// Called directly so the label is right at start, whether or not setCurrentItem fired a
		// page-change callback.
		showPosition();
	}

	private void showPosition() {
		// The label is one-based: the third of five images shows "3/5".
		positionTv.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			int position = viewPager.getCurrentItem();
			images.remove(position);
			// 评价页的图片列表也删掉（传来的列表可能就是它本身）
			if (EvaluateOrderActivity.mDataList != images) {
				// When both references are one list, the remove above already changed it, and a
				// second remove at the same index would drop the next image too.
				EvaluateOrderActivity.mDataList.remove(position);
			}
			if (images.isEmpty()) {
				// Deleting the last image closes the viewer, so the pager and label never face an
				// empty list.
				finish();
			} else {
				adapter.notifyDataSetChanged();
				showPosition();
			}
			break;
		default:
			break;
		}
	}
}
