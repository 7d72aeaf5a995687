// Stands in for cundong HeaderAndFooterRecyclerView (EndlessRecyclerOnScrollListener): a small stand-in, not the
// library. When a scroll down brings the last item into view, onLoadNextPage is called (once, until the list
// changes or is scrolled away from its end).
package com.cundong.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	private boolean atEnd;
	private int endCount;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (!(lm instanceof LinearLayoutManager)) return;
		int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition(), count = lm.getItemCount();
		boolean end = lm.getChildCount() > 0 && last >= count - 1;
		if (end && dy > 0 && (!atEnd || count != endCount)) onLoadNextPage(recyclerView);
		atEnd = end;
		endCount = count;
	}

	public void onLoadNextPage(View view) {
	}
}
