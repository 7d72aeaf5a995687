/*
 * Shows an order's consumption code from the "number" extra, with the "ordersid" extra as the
 * order number below it, for the merchant to check; only the back button is handled.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.jingying02.R;

//到店消费：显示订单的消费码，给商家核对
public class SNScannerActivity extends Activity {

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
		// The theme for older versions is set above this call, so the inflated layout uses it.
		setContentView(R.layout.activity_sn_scanner);
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("number"));
		((TextView) findViewById(R.id.textView2)).setText("订单编号：" + getIntent().getStringExtra("ordersid"));
	}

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
