package com.example.jingying02.cusomview;

import android.content.Context;
import android.widget.LinearLayout;

import com.example.jingying02.R;

/**
 * 首页列表的头部 (the home list's header: banner, the two image-ad blocks and the article section).
 */
public class SampleHeader extends LinearLayout {

	public SampleHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.sample_header, this);
	}
}
