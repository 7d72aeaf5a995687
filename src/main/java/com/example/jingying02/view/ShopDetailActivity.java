/*
 * Shows a shop's mobile storefront page in a WebView, titled with the shop name from the intent
 * and built from the intent's shopid. Links containing "item-" are caught and opened as
 * GoodsDetailActivity; other links load inside the page. Pull-to-refresh reloads the same URL, and
 * the refresh spinner stays on from start until page progress reaches 100.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jingying02.R;

public class ShopDetailActivity extends Activity {
	private SwipeRefreshLayout swipe;
	private WebView mWebView;
	private TextView textView;

	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT); // SDK21
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_shop_detail);
		Intent intent = getIntent();
		final String shopid = intent.getStringExtra("shopid");
		String shopname = intent.getStringExtra("shopname");
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_red_light);
		mWebView = (WebView) findViewById(R.id.webView);
		textView = (TextView) findViewById(R.id.textView1);
		textView.setText(shopname);
		// Posting defers setRefreshing until the views are attached and laid out, so the spinner
		// is visible during the first load.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				swipe.setRefreshing(true);
			}
		});
		mWebView.loadUrl("http://m.shopmall.example/index.php?m=store&shopid="
				+ shopid + "&mobile=1");
		WebSettings mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the goods id follows "item-" and precedes ".html"; other links load in the page
				if(!url.contains("item-")){
					return false;
				}
				// For a link ending "item-123.html", the text after the last "item-" is
				// "123.html", and splitting at ".html" leaves the id "123".
				String goodsid=url.substring(url.lastIndexOf("item-")+5).split(".html")[0];
				Intent intent=new Intent(ShopDetailActivity.this,GoodsDetailActivity.class);
				intent.putExtra("id",goodsid);
				startActivity(intent);
				return true;
			}

		});
		swipe.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				mWebView.loadUrl("http://m.shopmall.example/index.php?m=store&shopid="
						+ shopid+"&mobile=1");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				ShopDetailActivity.this.setProgress(newProgress * 1000);
				// The spinner stops only at full progress, both for the first load and for each
				// pull-to-refresh.
				if (newProgress == 100) {
					swipe.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * imageView1 acts as back; other ids are ignored.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
