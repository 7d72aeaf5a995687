/*
 * Keeps one LoadingFooter at the end of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter; with any other adapter the setters do nothing and the getter
 * returns Normal. The first setter creates the footer once the list fills a page, while the second
 * only updates an existing footer.
 */
package com.example.jingying02.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.jingying02.cusomview.LoadingFooter;

/**
 * 设置列表底部的加载状态 (keeps the LoadingFooter of a HeaderAndFooterRecyclerViewAdapter).
 */
public class RecyclerViewStateUtils {

	/**
	 * 设置footer的状态; 不满一页时不加footer. errorListener is the footer's click in NetWorkError.
	 */
	public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize, LoadingFooter.State state, View.OnClickListener errorListener) {
		// Does nothing for a finishing activity, since the footer would be built on its context.
		if (instance == null || instance.isFinishing()) {
			return;
		}
		HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
		// With fewer items than pageSize no footer is added: for pageSize 10 and 7 items this
		// returns.
		if (adapter == null || adapter.getInnerAdapter().getItemCount() < pageSize) {
			return;
		}
		LoadingFooter footerView;
		// Reuses the existing footer so repeated calls never add a second one; the cast assumes
		// that footer is a LoadingFooter.
		if (adapter.getFooterViewsCount() > 0) {
			footerView = (LoadingFooter) adapter.getFooterView();
		} else {
			footerView = new LoadingFooter(instance);
			adapter.addFooterView(footerView);
		}
		footerView.setState(state);
		if (state == LoadingFooter.State.NetWorkError) {
			footerView.setOnClickListener(errorListener);
		}
		// The last position is the footer, so scrolling there makes the new state visible.
		recyclerView.scrollToPosition(adapter.getItemCount() - 1);
	}

	public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
		HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
		if (adapter != null && adapter.getFooterViewsCount() > 0) {
			((LoadingFooter) adapter.getFooterView()).setState(state);
		}
	}

	/**
	 * 没有footer时为Normal
	 */
	public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
		HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
		if (adapter != null && adapter.getFooterViewsCount() > 0) {
			return ((LoadingFooter) adapter.getFooterView()).getState();
		}
		return LoadingFooter.State.Normal;
	}

	private static HeaderAndFooterRecyclerViewAdapter getAdapter(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		return adapter instanceof HeaderAndFooterRecyclerViewAdapter ? (HeaderAndFooterRecyclerViewAdapter) adapter : null;
	}
}
