// Stands in for cundong HeaderAndFooterRecyclerView (RecyclerViewUtils): a small stand-in, not the library.
// The RecyclerView's adapter must be a HeaderAndFooterRecyclerViewAdapter.
package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtils {
	private static HeaderAndFooterRecyclerViewAdapter of(RecyclerView recyclerView) {
		return (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
	}

	/** Sets the one header view (again setting the same view does nothing). */
	public static void setHeaderView(RecyclerView recyclerView, View view) {
		HeaderAndFooterRecyclerViewAdapter adapter = of(recyclerView);
		if (adapter.getHeaderViewsCount() == 0) adapter.addHeaderView(view);
	}
}
