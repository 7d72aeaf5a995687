// Stands in for XBanner (com.stx.xhb.xbanner.XBanner): a small stand-in, not the library.
// A ViewPager of ImageView pages, each filled by the XBannerAdapter; no auto-play.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one ViewPager. Each setmAdapter or setData call installs a fresh PagerAdapter, which
 * builds a CENTER_CROP ImageView for each position, lets the XBannerAdapter fill it, and passes
 * clicks on with that position.
 */
public class XBanner extends FrameLayout {
	public interface XBannerAdapter {
		void loadBanner(XBanner banner, View view, int position);
	}

	public interface OnItemClickListener {
		void onItemClick(XBanner banner, int position);
	}

	private final ViewPager pager;
	private List<?> data = new ArrayList<Object>();
	private XBannerAdapter adapter;
	private OnItemClickListener clickListener;

	public XBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setmAdapter(XBannerAdapter adapter) {
		this.adapter = adapter;
		refresh();
	}

	public void setData(List<? extends Object> data) {
		this.data = data;
		refresh();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	private void refresh() {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (clickListener != null) clickListener.onItemClick(XBanner.this, position);
					}
				});
				container.addView(iv);
				if (adapter != null) adapter.loadBanner(XBanner.this, iv, position);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
