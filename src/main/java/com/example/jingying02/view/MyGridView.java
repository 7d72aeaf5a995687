/*
 * GridView for use inside a scroll container that measures itself tall enough to show every item.
 */
package com.example.jingying02.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//放在ScrollView里的GridView：不滚动，高度撑开显示全部条目
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 (536870911)
		// fits the size field; AT_MOST lets every row be laid out.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
