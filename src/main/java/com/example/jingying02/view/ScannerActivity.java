/*
 * Shows the camera scanner while this screen is in front and turns each decoded text into one
 * screen to open. A link with an item id gives a goods detail page, another shop link containing
 * "buy" gives the purchase screen, and any other text opens an in-app web page; the scanner screen
 * then closes.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.camera.CameraScanner;
import com.example.jingying02.R;


/**
 * 扫一扫: the camera decodes a code; its text is routed as the home tab routes links.
 */
public class ScannerActivity extends Activity implements CameraScanner.Callback {
	private CameraScanner scanner = new CameraScanner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started here and stopped in onPause, so the camera runs only while this screen is in the
		// foreground.
		scanner.start(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanner.stop();
	}

	@Override
	public void onDecoded(String link) {
		Intent intent;
		if (link.contains("http://www.shop.example/item-")) {
			// The part before ".html" is split on the item-page prefix, so a link ending in
			// item-123.html gives the pieces "" and "123", and the id is "123".
			String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
			intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("id", goods[1]);
		} else if (link.contains("goodsid=")) {
			// Limit -1 keeps trailing empty pieces. "goodsid=42&x=1" gives
			// ["goodsid","42","x","1"] and the id "42", while a bare "goodsid=" still has a
			// second, empty piece.
			String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
			intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("id", goods[1]);
		} else if (link.contains("http://www.shop.example") && link.contains("buy")) {
			intent = new Intent(this, KuqiangActivity.class);
		} else {
			intent = new Intent(this, ArticalWebViewActivity.class);
			intent.putExtra("link", link);
			intent.putExtra("title", "扫描结果");
		}
		startActivity(intent);
		// Finishing removes the scanner from the back stack, so each scan leads to exactly one
		// screen.
		finish();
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
