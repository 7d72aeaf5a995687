/*
 * Turns a list row into a swipeable item. A ViewDragHelper lets the second child slide left over
 * the first, up to the first child's width, and snaps it open or closed on release. setStatus
 * moves the content, either smoothly through computeScroll or at once, and reports to an optional
 * listener. This view consumes every touch it receives, so it detects taps itself and forwards
 * them to a parent AdapterView as item clicks. The two children must be in this order, because
 * onFinishInflate reads them by index.
 */
package com.example.jingying02.cusomview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

//侧滑删除的列表项：第一个子View是底下的删除按钮，第二个是内容，左滑内容露出删除按钮
public class SwipeListLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public interface OnSwipeStatusListener {
		void onStatusChanged(Status status);

		void onStartOpenAnimation();

		void onStartCloseAnimation();
	}

	private ViewDragHelper dragHelper;
	private View hiddenView, itemView;
	private Status status = Status.Close;
	private OnSwipeStatusListener listener;
	private float downX;

	public SwipeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the content child can be dragged; the hidden view stays in place
				// underneath.
				return child == itemView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return hiddenView.getWidth();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the content between fully open (left = -hidden width) and closed (left =
				// 0).
				return Math.max(-hiddenView.getWidth(), Math.min(0, left));
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Opens when dragged past half the hidden width or flung left faster than 500
				// px/s. With a 200-pixel button, letting go at left -120 opens; letting go at -80
				// closes unless it was flung.
				setStatus(-itemView.getLeft() > hiddenView.getWidth() / 2 || xvel < -500 ? Status.Open : Status.Close, true);
			}
		});
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
		this.listener = listener;
	}

	public void setStatus(Status status, boolean smooth) {
		int left = status == Status.Open ? -hiddenView.getWidth() : 0;
		// The start callbacks fire on every call, even when the status already matches the target.
		if (listener != null) {
			if (status == Status.Open) {
				listener.onStartOpenAnimation();
			} else {
				listener.onStartCloseAnimation();
			}
		}
		// A true return means motion is needed, and computeScroll then advances it frame by frame.
		// Otherwise, or when not smooth, the content jumps straight to its target.
		if (smooth && dragHelper.smoothSlideViewTo(itemView, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			itemView.offsetLeftAndRight(left - itemView.getLeft());
		}
		// onStatusChanged fires only on an actual change.
		if (this.status != status) {
			this.status = status;
			if (listener != null) {
				listener.onStatusChanged(status);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hiddenView = getChildAt(0);
		itemView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A layout pass puts the children back at their laid-out positions, so an open row is
		// shifted again to stay open.
		if (status == Status.Open) {
			itemView.offsetLeftAndRight(-hiddenView.getWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// A release within the touch slop of the down point counts as a tap.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < dragHelper.getTouchSlop()) {
			// 点击：打开时关闭，否则作为列表项的点击
			if (status == Status.Open) {
				setStatus(Status.Close, true);
			} else if (getParent() instanceof AdapterView) {
				AdapterView<?> parent = (AdapterView<?>) getParent();
				int position = parent.getPositionForView(this);
				parent.performItemClick(this, position, parent.getItemIdAtPosition(position));
			}
		}
		// Consuming every event keeps the drag helper receiving the whole gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// Keeps requesting frames until the settle animation started in setStatus ends.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
