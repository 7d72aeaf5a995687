// Stands in for cundong HeaderAndFooterRecyclerView (com.cundong.recyclerview): a small stand-in, not the library.
// Wraps an adapter with header views before and footer views after its items.
package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions run through the headers first, then the inner adapter's items shifted by the header
 * count, then the footers. Headers get view type Integer.MIN_VALUE plus their index and footers
 * MIN_VALUE/2 plus theirs, so onCreateViewHolder can map a type back to its view. Inner change
 * events are passed on with the header offset added.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = Integer.MIN_VALUE / 2;

	@SuppressWarnings("rawtypes")
	private final RecyclerView.Adapter inner;
	private final List<View> headers = new ArrayList<View>(), footers = new ArrayList<View>();

	@SuppressWarnings("rawtypes")
	public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		inner = innerAdapter;
		inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			public void onChanged() {
				notifyDataSetChanged();
			}

			public void onItemRangeChanged(int start, int count) {
				notifyItemRangeChanged(start + headers.size(), count);
			}

			public void onItemRangeInserted(int start, int count) {
				notifyItemRangeInserted(start + headers.size(), count);
			}

			public void onItemRangeRemoved(int start, int count) {
				notifyItemRangeRemoved(start + headers.size(), count);
			}

			public void onItemRangeMoved(int from, int to, int count) {
				notifyDataSetChanged();
			}
		});
	}

	@SuppressWarnings("rawtypes")
	public RecyclerView.Adapter getInnerAdapter() {
		return inner;
	}

	public void addHeaderView(View header) {
		headers.add(header);
		notifyDataSetChanged();
	}

	public void addFooterView(View footer) {
		footers.add(footer);
		notifyDataSetChanged();
	}

	public View getFooterView() {
		return footers.isEmpty() ? null : footers.get(0);
	}

	public int getHeaderViewsCount() {
		return headers.size();
	}

	public int getFooterViewsCount() {
		return footers.size();
	}

	public boolean isHeader(int position) {
		return position < headers.size();
	}

	public boolean isFooter(int position) {
		return position >= headers.size() + inner.getItemCount();
	}

	@Override
	public int getItemCount() {
		return headers.size() + inner.getItemCount() + footers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) return TYPE_HEADER + position;
		if (isFooter(position)) return TYPE_FOOTER + position - headers.size() - inner.getItemCount();
		return inner.getItemViewType(position - headers.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if (viewType < TYPE_HEADER + headers.size()) v = headers.get(viewType - TYPE_HEADER);
		else if (viewType < TYPE_FOOTER + footers.size()) v = footers.get(viewType - TYPE_FOOTER);
		else return inner.onCreateViewHolder(parent, viewType);
		if (v.getLayoutParams() == null)
			v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new RecyclerView.ViewHolder(v) {
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (!isHeader(position) && !isFooter(position)) inner.onBindViewHolder(holder, position - headers.size());
	}
}
