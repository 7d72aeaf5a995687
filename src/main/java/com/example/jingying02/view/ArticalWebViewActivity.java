/*
 * Shows a web page from the "link" extra under the "title" extra, with pull-to-refresh reloading
 * the same address. A SwipeRefreshLayout spinner starts running before the first load. It stops
 * when the WebChromeClient reports 100% progress, and the same check also ends every pull refresh.
 * The activity button in the shared layout is hidden on this screen.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jingying02.R;

/**
 * 文章网页: shows the page "link" under the title "title"; pull to reload.
 */
public class ArticalWebViewActivity extends Activity {
	/**
	 * The spinner is shared by the first load and every pull refresh, and is stopped from the
	 * progress callback.
	 */
	private SwipeRefreshLayout swipe;
	private WebView webView;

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
		setContentView(R.layout.activity_artical_web_view);
		// Declared final so the refresh listener can reload it; if the extra is absent it is null.
		final String link = getIntent().getStringExtra("link");
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("title"));
		// 活动按钮只属于生活馆
		findViewById(R.id.button).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webView2);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_red_light);
		// The spinner shows from the start because the page load begins at the end of onCreate.
		swipe.setRefreshing(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress reaches 100 once per finished load, which ends both the initial spinner
				// and the pull-to-refresh spinner.
				if (newProgress == 100) {
					swipe.setRefreshing(false);
				}
			}
		});
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads the original link, not whatever page the user has navigated to
				// since.
				webView.loadUrl(link);
			}
		});
		webView.loadUrl(link);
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
