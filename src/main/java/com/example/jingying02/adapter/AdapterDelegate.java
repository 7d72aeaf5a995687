package com.example.jingying02.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 一种列表项的视图 (one kind of row of a SampleAdapter).
 */
public interface AdapterDelegate<T> {

	boolean isForViewType(T item);

	RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

	void onBindViewHolder(T item, RecyclerView.ViewHolder holder);
}
