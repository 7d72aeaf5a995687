/*
 * Supplies a WheelView with the integers from minValue to maxValue, each shown as a TextView
 * through String.format, and keeps its own list of data observers. Changing the upper bound
 * through setMaxValue tells each observer, which lets a wheel re-clamp its current item.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮的数据：minValue 到 maxValue，按 format 显示（如 "%02d时"）
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getValue(int index) {
		// Index 0 is minValue; with minValue 1, index 4 is 5.
		return minValue + index;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		// Iterates over a copy so an observer may unregister during the callback without a
		// ConcurrentModificationException.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0 to 23 gives 24 items.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View contentView, ViewGroup parent) {
		TextView textView = getTextView(contentView);
		// With format "%02d时" and value 5, the text is "05时".
		textView.setText(String.format(format, getValue(index)));
		return textView;
	}

	@Override
	public View getEmptyItem(View contentView, ViewGroup parent) {
		TextView textView = getTextView(contentView);
		// Blank text keeps the slot's height, so the wheel's layout does not shift at the ends.
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View contentView) {
		// A TextView handed back by the wheel is reused; anything else gets a new view styled
		// here.
		if (contentView instanceof TextView) {
			return (TextView) contentView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, 12, 0, 12);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
