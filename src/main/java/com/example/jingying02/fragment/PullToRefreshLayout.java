/*
 * Frame layout that, when a touch is released, calls onRefresh or onLoadMore once the finger has
 * moved far enough and the first child can scroll no further that way. The busy flag blocks
 * further calls until refreshFinish or loadmoreFinish is called.
 */
package com.example.jingying02.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

//下拉刷新、上拉加载的容器：在顶部下拉松手时刷新，在底部上拉松手时加载更多
public class PullToRefreshLayout extends FrameLayout {
	private OnPullListener onPullListener;
	private float downY;
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullListener(OnPullListener onPullListener) {
		this.onPullListener = onPullListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !busy && onPullListener != null) {
			float dy = ev.getY() - downY;
			// Threshold is a fifth of the height: for a 1000 px layout a pull must exceed 200 px
			// down to refresh, or 200 px up to load more.
			int slop = getHeight() / 5;
			if (dy > slop && !getChildAt(0).canScrollVertically(-1)) {
				busy = true;
				onPullListener.onRefresh(this);
			} else if (dy < -slop && !getChildAt(0).canScrollVertically(1)) {
				busy = true;
				onPullListener.onLoadMore(this);
			}
		}
		// Every touch is still passed on, so the child keeps scrolling and receiving clicks.
		return super.dispatchTouchEvent(ev);
	}

	public void refreshFinish(int refreshResult) {
		busy = false;
	}

	public void loadmoreFinish(int refreshResult) {
		busy = false;
	}

	public interface OnPullListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
