// Stands in for handmark Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a small stand-in, not the library. A vertical LinearLayout holding the refreshable view between two
// indicator labels; dragging past the threshold at the top (or bottom) edge, as the mode allows, calls onRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A touch-driven pull. onInterceptTouchEvent picks the top or bottom label once a move passes the
 * touch slop at an edge the list cannot scroll past. onTouchEvent switches from the pull label to
 * the release label beyond 60dp and calls onRefresh when released past that point. Touches are
 * then ignored until onRefreshComplete hides the labels.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Only two of the library's modes exist here; the library also offers DISABLED, PULL_FROM_END
	 * and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The labels of the pull indicators. */
	public interface ILoadingLayout {
		void setPullLabel(CharSequence label);

		void setReleaseLabel(CharSequence label);

		void setRefreshingLabel(CharSequence label);
	}

	protected final T mRefreshableView;
	private final TextView startLabel, endLabel;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private CharSequence pullLabel = "下拉刷新", releaseLabel = "松开刷新", refreshingLabel = "正在刷新";
	private float downY;
	private TextView pulling;
	private final int touchSlop, threshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		startLabel = label(context);
		endLabel = label(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(startLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(endLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	/** This stand-in has no over-scroll bounce of its own; pulls at the edges always work. */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				pullLabel = label;
			}

			public void setReleaseLabel(CharSequence label) {
				releaseLabel = label;
			}

			public void setRefreshingLabel(CharSequence label) {
				refreshingLabel = label;
				if (refreshing) pulling.setText(label);
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		startLabel.setVisibility(GONE);
		endLabel.setVisibility(GONE);
	}

	private boolean readyForStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private boolean readyForEnd() {
		return mode == Mode.BOTH && !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && readyForStart()) pulling = startLabel;
			else if (dy < -touchSlop && readyForEnd()) pulling = endLabel;
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == null || refreshing) return false;
		boolean past = Math.abs(ev.getY() - downY) > threshold;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			pulling.setVisibility(VISIBLE);
			pulling.setText(past ? releaseLabel : pullLabel);
			return true;
		case MotionEvent.ACTION_UP:
			if (past) {
				refreshing = true;
				pulling.setText(refreshingLabel);
				if (refreshListener != null) refreshListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return true;
	}
}
