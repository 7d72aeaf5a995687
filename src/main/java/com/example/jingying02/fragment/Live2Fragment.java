/*
 * Hosts a shop web page inside a WebView with pull-to-refresh and turns taps on its links into
 * native screens. The refresh spinner starts as soon as the view is built and is cleared when
 * WebChromeClient reports 100% progress, which also centres and sets the title; a pull reloads the
 * same page. The WebViewClient inspects every navigated URL and opens goods detail, the flash-sale
 * screen or a separate article web view, and never lets the WebView navigate itself. The image
 * button opens ShowActivity.
 */
package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.view.ArticalWebViewActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.ShowActivity;

public class Live2Fragment extends Fragment {
	// 下拉刷新
	private SwipeRefreshLayout swipeRefreshLayout;
	private WebView webView2;
	private TextView titleTv;
	private ImageView backIv;
	private RelativeLayout titleLayout;
	private ImageButton button;
	

	View view;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.activity_artical_web_view, null);
		webView2 = (WebView) view.findViewById(R.id.webView2);
		titleTv = (TextView) view.findViewById(R.id.textView1);
		backIv = (ImageView) view.findViewById(R.id.imageView1);
		button = (ImageButton) view.findViewById(R.id.button);
		// INVISIBLE rather than GONE, so the hidden back icon still takes up its space in the
		// title bar.
		backIv.setVisibility(View.INVISIBLE);
		titleLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

		// 设定刷新动画的颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);

		// 开始刷新
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		// 网页链接
		webView2.loadUrl("http://www.shop.example/index.php?job=lifeshop&mobile=1&app=1");

		// 支持js
		webView2.getSettings().setJavaScriptEnabled(true);
		webView2.setWebChromeClient(new WebChromeClient(){
			/**
			 * 加载网页进度
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 页面仍在加载时界面已离开(fragment已脱离activity)
				if (getActivity() == null) {
					return;
				}
				getActivity().setProgress(newProgress * 1000);
				if (newProgress == 100) {
					// Once loading completes, the title is laid out again at wrap-content width
					// and centred before its text is set; this is the only place the spinner is
					// cleared, both after the first load and after each pull refresh.
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					titleTv.setLayoutParams(layout);
					titleTv.setText("生活馆");
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});

		// 设置监听事件
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// 刷新网络
			@Override
			public void onRefresh() {
				// A pull reloads the fixed page URL, not whatever page the WebView shows, and the
				// spinner stays on until progress reaches 100 again.
				webView2.loadUrl("http://www.shop.example/index.php?job=lifeshop&mobile=1&app=1");
			}
		});

		// 拦截页面内的链接，按类型跳转到对应界面
		webView2.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For a URL ending in item-42.html, the part before .html is split at the item-
				// marker, so the second element, 42, becomes the goods id.
				if(url.contains("shop.example/item-")){
					String[] goods = url.split(".html")[0].split("shop.example/item-");
					
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("id", goods[1]);
					startActivity(intent);	
				}
				else if(url.contains("goodsid=")){				
					// goodsid=后面到下一个参数(&或#)之前的部分
					String[] goods = url.substring(url.indexOf("goodsid=")).split("[=&#]", -1);
					
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("id", goods[1]);
					startActivity(intent);					
				}
				else if(url.contains("http://www.shop.example") && url.contains("buy")){
					Intent intent = new Intent(getActivity(), KuqiangActivity.class);				
					startActivity(intent);
				}
				else{
					// Any remaining link, including links to other hosts, opens in
					// ArticalWebViewActivity with the fixed title and the full URL.
					Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
					intent.putExtra("title", "生活馆");
					intent.putExtra("link", url);					
					getActivity().startActivity(intent);
				
				}
				// Returning true for every URL tells the WebView not to load it itself, so the
				// embedded page never navigates away from the first one.
				return true;
			}
		});
		
		// Opens ShowActivity with no extras.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ShowActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
}
