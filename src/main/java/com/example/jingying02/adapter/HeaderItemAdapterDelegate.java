/*
 * Draws BrandEntity items as category header rows and also acts as the sticky-header provider for
 * the same list. Header positions are found by scanning the shared data list for BrandEntity
 * entries, so the list passed in must be the one the adapter shows. The header row in the list and
 * the pinned header share one layout and one bind path.
 */
package com.example.jingying02.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.BrandEntity;

import info.solvatra.stickyheader.widget.IHeaderProvider;

import java.util.List;

/**
 * 分类标题行: a category's header row in the grid, and the provider of the sticky header.
 */
public class HeaderItemAdapterDelegate implements AdapterDelegate<Object>, IHeaderProvider<HeaderItemAdapterDelegate.ViewHolder> {
	private List<Object> data;

	public HeaderItemAdapterDelegate(List<Object> data) {
		this.data = data;
	}

	@Override
	public boolean isForViewType(Object item) {
		return item instanceof BrandEntity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Header rows in the list use the same holder and layout as the pinned header.
		return onCreateHeaderViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(Object item, RecyclerView.ViewHolder holder) {
		((ViewHolder) holder).nameTv.setText(((BrandEntity) item).getName());
	}

	@Override
	public boolean isHeader(int position) {
		// Bounds are checked, so positions past the list simply count as non-headers.
		return position >= 0 && position < data.size() && data.get(position) instanceof BrandEntity;
	}

	@Override
	public int getHeaderForPosition(int position) {
		// Walks back to the nearest header at or before the position. For [BrandA, child, child,
		// BrandB, child], position 2 gives 0 and position 4 gives 3. An empty list starts at -1,
		// skips the loop and yields NO_HEADER.
		for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
			if (isHeader(i)) {
				return i;
			}
		}
		return NO_HEADER;
	}

	@Override
	public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_header_item, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(ViewHolder holder, int position) {
		onBindViewHolder(data.get(position), holder);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nameTv;

		ViewHolder(View itemView) {
			super(itemView);
			nameTv = (TextView) itemView.findViewById(R.id.textView1);
		}
	}
}
