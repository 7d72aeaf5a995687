/*
 * A delayed Runnable and doClick both end in goMain, and the left flag lets goMain run only once.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;

/**
 * 广告页: shows the advert ("pic") for a moment, a tap skips it, then the main screen.
 */
public class AdvertiseActivity extends Activity {
	private Handler handler = new Handler();
	private boolean left;
	private Runnable goMain = new Runnable() {
		@Override
		public void run() {
			goMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise);
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		Glide.with(this).load(getIntent().getStringExtra("pic")).into(imageView);
		// The 3000 ms timer is removed in goMain, so a tap before it fires does not open the main
		// screen twice.
		handler.postDelayed(goMain, 3000);
	}

	public void doClick(View v) {
		// 点击广告或"跳过"都直接进入主页
		goMain();
	}

	private void goMain() {
		// Covers a tap and the timer both arriving: the second call returns at once.
		if (left) {
			return;
		}
		left = true;
		handler.removeCallbacks(goMain);
		startActivity(new Intent(AdvertiseActivity.this, MainFragmentActivity.class));
		finish();
	}
}
