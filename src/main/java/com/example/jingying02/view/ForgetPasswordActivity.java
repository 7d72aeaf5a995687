/*
 * Lets a user reset a forgotten password with their phone number, a texted code and a new
 * password. The code button checks the phone field and starts GetVcodeService with a UserEntity
 * and the code type "resetPass". The outcome arrives as a broadcast on the listened action and is
 * handled by GetVcodeReceiver, which starts a countdown on the code button when the error code is
 * 0. The submit button checks all three fields and POSTs a reset request, and closes the activity
 * when the reply's error is "0". The receiver is registered in onCreate and unregistered in
 * onDestroy, so those two calls must stay paired.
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
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.TimeCountUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
	private EditText Etphone,Etcode,Etpassword;
	private Button btnSubmit,btnCode;
	/**
	 * Created and registered in onCreate; onDestroy unregisters this same instance, so the field
	 * must not be reassigned while the activity lives.
	 */
	GetVcodeReceiver getVcodeReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Transparent status bar on Lollipop and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_change_password);
		// setView finds the fields and buttons by id, so it must run after setContentView has
		// inflated the layout.
		setView();
		getVcodeReceiver=new GetVcodeReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.example.jingying01.getcode");
		// Broadcasts with this action reach onReceive from now until onDestroy.
		registerReceiver(getVcodeReceiver, intentFilter);
	}

	private void setView() {
		Etphone=(EditText)findViewById(R.id.editText1);
		Etcode=(EditText)findViewById(R.id.editText2);
		Etpassword=(EditText)findViewById(R.id.editText3);
		btnSubmit=(Button)findViewById(R.id.button2);
		btnCode=(Button)findViewById(R.id.button1);
	}

	/**
	 * Dispatches on the clicked view's id: imageView1 goes back, button1 asks for a code, button2
	 * submits the reset, and any other id does nothing.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			UserEntity userEntity=new UserEntity();
			String phone=Etphone.getText().toString();
			// Error text is collected in a builder, and an empty builder afterwards means the
			// check passed.
			StringBuilder sbuilder=new StringBuilder();
			if(TextUtils.isEmpty(phone)){
				sbuilder.append("请输入手机号");
			}
			if (TextUtils.isEmpty(sbuilder.toString())) {
				userEntity.setPhone(phone);
				Intent intent=new Intent(ForgetPasswordActivity.this,GetVcodeService.class);
				// The entity is passed as an extra, which only compiles if UserEntity is
				// Serializable or Parcelable.
				intent.putExtra("data", userEntity);
				intent.putExtra("codetype", "resetPass");
				startService(intent);
			}
			else {
				Toast.makeText(ForgetPasswordActivity.this, sbuilder.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button2:
			String mphone=Etphone.getText().toString();
			String mcode=Etcode.getText().toString();
			String mpassword=Etpassword.getText().toString();
			StringBuilder builder=new StringBuilder();
			if(TextUtils.isEmpty(mphone)){
				// Each blank field appends its own line, so leaving all three blank shows three
				// messages in one toast.
				builder.append("请输入手机号\n");
			}
			if(TextUtils.isEmpty(mcode)){
				builder.append("请输入验证短信\n");
			}
			if(TextUtils.isEmpty(mpassword)){
				builder.append("密码不能为空");
			}
			if(TextUtils.isEmpty(builder.toString())){
				// Disabled so the same request is not sent twice while it is running. It is
				// enabled again when the reply's error is "0" or "1" or the request fails.
				btnSubmit.setEnabled(false);
				// The 3000 passed here is the connection timeout in milliseconds.
				HttpUtils utils=new HttpUtils(3000);
				String url="https://api.shop.example/index.php?p=api";
				RequestParams params=new RequestParams();
				params.addBodyParameter("name", "resetPass");
				params.addBodyParameter("action", "reset");
				params.addBodyParameter("phone", mphone);
				params.addBodyParameter("vcode", mcode);
				params.addBodyParameter("password", mpassword);
				// cpassword repeats password because the form has only one password field.
				params.addBodyParameter("cpassword", mpassword);
				params.addBodyParameter("token", "1");
				utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ForgetPasswordActivity.this, "网络好像出现问题了,请稍后重试", Toast.LENGTH_SHORT).show();
						btnSubmit.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString=responseInfo.result;
						try {
							JSONObject jsonObject=new JSONObject(jsonString);
							// getString throws JSONException if "error" or "msg" is missing, and
							// the catch only logs it.
							String errorstr=jsonObject.getString("error");
							String msg=jsonObject.getString("msg");
							if("0".equals(errorstr)){
								Toast.makeText(ForgetPasswordActivity.this, "修改密码成功,重新登录", Toast.LENGTH_SHORT).show();
								btnSubmit.setEnabled(true);
								ForgetPasswordActivity.this.finish();
							}
							else if("1".equals(errorstr)){
								Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
								btnSubmit.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
			else {
				Toast.makeText(ForgetPasswordActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(getVcodeReceiver);
	}

	class GetVcodeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// With the default of -1, an intent that has no "error" extra matches neither branch
			// and is ignored.
			int statuscode=intent.getIntExtra("error", -1);
			String msg=intent.getStringExtra("getvcode_msg");
			if(statuscode==0){
				Toast.makeText(ForgetPasswordActivity.this, "正在获取验证码", Toast.LENGTH_SHORT).show();
				// The countdown is built with a 60000 ms total and a 1000 ms step, which is 60
				// one-second steps, and is given btnCode.
				TimeCountUtil timeCountUtil=new TimeCountUtil(ForgetPasswordActivity.this, 60000L, 1000L, btnCode);
				timeCountUtil.start();
			}
			else if(statuscode==1){
				Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
