/*
 * A vertical wheel picker. It asks a WheelViewAdapter for one view per visible slot and keeps the
 * current item in the middle slot. Drags, flings and taps become item changes. Touches pass from
 * onTouchEvent to a GestureDetector, whose callbacks call setCurrentItem; that clamps the index,
 * rebuilds the children and notifies change listeners. The adapter's data observer re-clamps and
 * redraws when the item count changes. setViewAdapter must be called before the wheel can show or
 * move anything.
 */
package com.example.jingying02;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.jingying02.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及上下各几项，上下拖动或甩动换项，点击某一项通知点击监听
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * Drag distance in pixels not yet turned into whole items; positive means the finger moved up.
	 * It is cleared when a gesture ends.
	 */
	private float scrolled;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private GestureDetector gestureDetector;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Re-clamps the current item when the item count shrinks, and notifies listeners if it
			// moves. The rebuild after it redraws even when the index stayed put, because
			// setCurrentItem only rebuilds on a change.
			setCurrentItem(currentItem);
			rebuildItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolled += distanceY;
				int itemHeight = getItemHeight();
				// Whole items covered, truncated toward zero. With 60-pixel items, 130 gives 2 and
				// leaves 10; -70 gives -1 and leaves -10.
				int items = (int) (scrolled / itemHeight);
				if (items != 0) {
					scrolled -= items * itemHeight;
					setCurrentItem(currentItem + items);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Upward flings report negative velocity and advance the wheel: -4000 gives
				// (int)(-2.67) = -2, so currentItem grows by 2. Anything slower than 1500 in
				// either direction moves nothing.
				setCurrentItem(currentItem - (int) (velocityY / 1500));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// Slot i shows item currentItem + i - visibleItems/2, so with 5 slots and
						// currentItem 7, tapping slot 0 reports item 5. Empty slots past either
						// end are ignored.
						int item = currentItem + i - visibleItems / 2;
						if (viewAdapter != null && item >= 0 && item < viewAdapter.getItemsCount()) {
							for (OnWheelClickedListener listener : clickingListeners) {
								listener.onItemClicked(WheelView.this, item);
							}
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch goes to the wheel itself, so the item views never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Keeps leftover drag distance from carrying into the next gesture.
			scrolled = 0;
		}
		return handled;
	}

	private int getItemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		// Before children are laid out, an even share of the wheel's height is used. It is at
		// least 1, so onScroll never divides by zero.
		return Math.max(1, getHeight() / visibleItems);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// Detaches from the old adapter so its data changes no longer redraw this wheel.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Resets to the first item without notifying change listeners.
		currentItem = 0;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（超出范围时取最近的一项），变化时通知监听
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range requests snap to the nearest end: with 24 items, 30 becomes 23 and -3
		// becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	// 当前项居中，上下各 visibleItems/2 项，超出范围的位置放空项
	private void rebuildItems() {
		// Current children are kept so the adapter can reuse them, slot by slot, as convert views.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int i = 0; i < visibleItems; i++) {
			// With 5 slots and currentItem 0, slots 0 and 1 map to -2 and -1 and get empty items.
			int index = currentItem + i - visibleItems / 2;
			View convert = i < old.size() ? old.get(i) : null;
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, convert, this)
					: viewAdapter.getEmptyItem(convert, this);
			// Only the middle slot is selected and fully opaque; the others are dimmed to 40%.
			item.setSelected(i == visibleItems / 2);
			item.setAlpha(i == visibleItems / 2 ? 1f : 0.4f);
			addView(item);
		}
	}
}
