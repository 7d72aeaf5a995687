/*
 * A list footer whose State decides what shows. The progress view appears only while loading, and
 * a message appears for every state except Normal.
 */
package com.example.jingying02.cusomview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jingying02.R;

/**
 * 列表底部的加载状态 (footer of a paged list: loading, the end, or a network error to tap for a retry).
 */
public class LoadingFooter extends RelativeLayout {

	public enum State {
		Normal, TheEnd, Loading, NetWorkError
	}

	private State mState = State.Normal;
	private View progress;
	private TextView textView;

	public LoadingFooter(Context context) {
		super(context);
		inflate(context, R.layout.sample_common_list_footer, this);
		progress = findViewById(R.id.loading_progress);
		textView = (TextView) findViewById(R.id.loading_text);
		// Applied once here so the views start out in the Normal layout.
		setState(State.Normal);
	}

	public State getState() {
		return mState;
	}

	public void setState(State status) {
		mState = status;
		progress.setVisibility(status == State.Loading ? VISIBLE : GONE);
		// Normal hides the text as well, so the footer shows nothing.
		textView.setVisibility(status == State.Normal ? GONE : VISIBLE);
		switch (status) {
		case Loading:
			textView.setText("正在加载...");
			break;
		case TheEnd:
			textView.setText("已经到底了");
			break;
		case NetWorkError:
			textView.setText("网络不给力，点击重试");
			break;
		default:
			break;
		}
		// 只有网络错误时才能点击重试
		setClickable(status == State.NetWorkError);
	}
}
