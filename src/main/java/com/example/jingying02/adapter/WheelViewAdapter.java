package com.example.jingying02.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 */
public interface WheelViewAdapter {
	
    // Returns the number of items in adapter
    int getItemsCount();
    
    // Return a view that will be used to provide the item.
    // contentView could be null.
    // parent - parent view, used to get the LayoutParams.
    View getItem(int index, View contentView, ViewGroup parent);
    
    // Return view to be used as the empty item.
    // contentView could be null.
    // parent - parent view, used to get the LayoutParams.
    View getEmptyItem(View contentView, ViewGroup parent);
    
    // Register an observer that is called when changes happen to the data used by this adapter.
    void registerDataSetObserver(DataSetObserver observer);
    
    // Unregister an observer.
    void unregisterDataSetObserver(DataSetObserver observer);
}
