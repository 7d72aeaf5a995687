/*
 * Screen showing the address from the "address" intent extra above a map layout, with a back
 * button.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.jingying02.R;

//活动地址的地图：显示地址，地图本身是占位
public class MyMapActivity extends Activity {

	/**
	 * The suppression covers setStatusBarColor, which only runs inside the LOLLIPOP check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop on, content is drawn under a transparent status bar; older versions get
		// the no-action-bar theme instead, set before setContentView so the inflated layout uses
		// it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_my_map);
		TextView addressTv = (TextView) findViewById(R.id.textView1);
		// A missing extra gives null, which the TextView shows as empty text.
		addressTv.setText(getIntent().getStringExtra("address"));
	}

	/**
	 * Only the back icon is handled; other ids fall through doing nothing.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}
}
