/*
 * Countdown on a button: its original text is saved at construction, each tick disables it and
 * shows the whole seconds left, and the finish restores the text and enables it again.
 */
package com.example.jingying02.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

//获取验证码按钮的倒计时，计时中按钮不可点击
public class TimeCountUtil extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public TimeCountUtil(Context context, long millisInFuture,
			long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
