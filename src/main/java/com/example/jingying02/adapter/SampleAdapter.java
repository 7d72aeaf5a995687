/*
 * A RecyclerView adapter that hands each item to the first registered AdapterDelegate whose
 * isForViewType accepts it. A delegate's index in registration order serves as the view type.
 * Delegates must therefore be added before the adapter binds, and their order sets priority.
 */
package com.example.jingying02.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表适配器: each item is drawn by the first delegate that takes it.
 */
public class SampleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<T> items;
	private List<AdapterDelegate<T>> delegates = new ArrayList<AdapterDelegate<T>>();

	public SampleAdapter(List<T> items) {
		this.items = items;
	}

	public void addDelegate(AdapterDelegate<T> delegate) {
		delegates.add(delegate);
	}

	@Override
	public int getItemViewType(int position) {
		for (int i = 0; i < delegates.size(); i++) {
			if (delegates.get(i).isForViewType(items.get(position))) {
				return i;
			}
		}
		// Fails fast when no delegate accepts the item.
		throw new IllegalArgumentException("No delegate for position " + position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return delegates.get(viewType).onCreateViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The view type is computed again to pick the delegate that created this holder.
		delegates.get(getItemViewType(position)).onBindViewHolder(items.get(position), holder);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
