/*
 * Registration screen with phone, SMS code and password fields. Requesting a code starts
 * GetVcodeService, and submitting starts MyRegisterService, each given a UserEntity under "data".
 * Both services' results come back as broadcasts to MyReceiver, which is registered in onCreate
 * and unregistered in onDestroy. It shows their messages, re-enables the submit button, and closes
 * the screen after a successful registration.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.GetVcodeService;
import com.example.jingying02.biz.MyRegisterService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.TimeCountUtil;

/**
 * 注册：手机号、短信验证码、密码
 */
public class RegisterActivity extends Activity {
	private EditText etPhone, etCode, etPassword;
	private Button btnCode, btnSubmit;
	MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_register);
		etPhone = (EditText) findViewById(R.id.editText1);
		etCode = (EditText) findViewById(R.id.editText2);
		etPassword = (EditText) findViewById(R.id.editText3);
		btnCode = (Button) findViewById(R.id.button1);
		btnSubmit = (Button) findViewById(R.id.button2);
		receiver = new MyReceiver();
		// One receiver listens for both the code result and the registration result.
		IntentFilter intentFilter = new IntentFilter("com.example.jingying01.getcode");
		intentFilter.addAction("com.example.jingying01.register");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void doClick(View v) {
		// The phone is read once up front and used by both buttons.
		String phone = etPhone.getText().toString();
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:// 获取验证码
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else {
				UserEntity userEntity = new UserEntity();
				userEntity.setPhone(phone);
				Intent intent = new Intent(this, GetVcodeService.class);
				intent.putExtra("data", userEntity);
				// codetype "register" tells GetVcodeService which kind of code this request is
				// for.
				intent.putExtra("codetype", "register");
				startService(intent);
			}
			break;
		case R.id.button2:// 注册
			String vcode = etCode.getText().toString();
			String password = etPassword.getText().toString();
			// Each empty field adds one line: with phone and password empty, the toast shows two
			// lines.
			StringBuilder builder = new StringBuilder();
			if (TextUtils.isEmpty(phone)) {
				builder.append("请输入手机号\n");
			}
			if (TextUtils.isEmpty(vcode)) {
				builder.append("请输入验证短信\n");
			}
			if (TextUtils.isEmpty(password)) {
				builder.append("密码不能为空");
			}
			if (TextUtils.isEmpty(builder.toString())) {
				// Disabled so the form can't be sent twice; only a registration broadcast enables
				// it again.
				btnSubmit.setEnabled(false);
				UserEntity userEntity = new UserEntity();
				userEntity.setPhone(phone);
				userEntity.setVcode(vcode);
				userEntity.setPassword(password);
				Intent intent = new Intent(this, MyRegisterService.class);
				intent.putExtra("data", userEntity);
				startService(intent);
			} else {
				Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 接收获取验证码和注册的结果
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "error" 0 means success; a missing extra reads as -1 and counts as failure.
			int statuscode = intent.getIntExtra("error", -1);
			if ("com.example.jingying01.getcode".equals(intent.getAction())) {
				Toast.makeText(RegisterActivity.this, intent.getStringExtra("getvcode_msg"), Toast.LENGTH_SHORT).show();
				if (statuscode == 0) {
					// TimeCountUtil is started on the code button with 60000 ms and 1000 ms, and
					// only after a code was sent.
					new TimeCountUtil(RegisterActivity.this, 60000L, 1000L, btnCode).start();
				}
			} else {
				// Any action other than getcode is taken as the registration result.
				btnSubmit.setEnabled(true);
				Toast.makeText(RegisterActivity.this, intent.getStringExtra("register_msg"), Toast.LENGTH_SHORT).show();
				if (statuscode == 0) {
					// The screen closes only on success; otherwise the user can correct the fields
					// and retry.
					finish();
				}
			}
		}
	}
}
