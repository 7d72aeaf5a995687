/*
 * Resets the payment password from a form with phone, SMS code and the new password twice. The
 * code button starts ForgetPasswordService with the phone and a TimeCountUtil on that button. The
 * submit tap checks each field is filled, shows a progress dialog and posts the four values with
 * the stored appSecret as sign. The reply's msg object holds error and msg; error "0" toasts and
 * closes the screen, and any other value toasts and stays.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.ForgetPasswordService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.TimeCountUtil;
import com.example.jingying02.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPaypwActivity extends Activity {
	/**
	 * Form fields in top-to-bottom order: new password, phone, SMS code and repeated new password.
	 */
	private EditText newpwEt,phoneEt,vcodeEt,renewpwEt;
	private Button btnCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			// 取消设置Window半透明的Flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置Window为全透明
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// 添加Flag把状态栏设为可绘制模式
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 设置状态栏为透明
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_find_paypw);
		setView();
	}
	private void setView() {
		phoneEt=(EditText) findViewById(R.id.editText1);
		vcodeEt=(EditText) findViewById(R.id.EditText01);
		newpwEt=(EditText) findViewById(R.id.EditText02);
		renewpwEt=(EditText) findViewById(R.id.EditText03);
		btnCode=(Button) findViewById(R.id.button1);
	}
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.imageView2:
			String phone=phoneEt.getText().toString();
			String vcode=vcodeEt.getText().toString();
			String newpw=newpwEt.getText().toString();
			String renewpw=renewpwEt.getText().toString();
			// Collects one message per empty field, so an empty builder means the form is
			// complete; for example empty phone and code give two toasted lines.
			StringBuilder builder=new StringBuilder();
			if(TextUtils.isEmpty(phone)){
				builder.append("请输入手机号\n");
			}
			if(TextUtils.isEmpty(vcode)){
				builder.append("请输入验证短信\n");
			}
			if(TextUtils.isEmpty(newpw)){
				builder.append("请输入新密码\n");
			}
			if(TextUtils.isEmpty(renewpw)){
				builder.append("请重复新密码");
			}
			// The two password entries are not compared here; both go to the server as password
			// and cpassword.
			if(TextUtils.isEmpty(builder.toString())){
				Tools.showProgressDialog(FindPaypwActivity.this, "正在提交...");
				HttpUtils httpUtils = new HttpUtils();
				String url = "https://shop.example/index.php?p=api";
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", "resetPass");
				params.addBodyParameter("action", "ResetPayPass");
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("password", newpw);
				params.addBodyParameter("vcode", vcode);
				params.addBodyParameter("cpassword", renewpw);
				SharedPreferences sp = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String appSecret = sp.getString("appSecret", null);
				params.addBodyParameter("sign", appSecret);
				params.addBodyParameter("token", "123");
				httpUtils.send(HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(json);
									// Status sits inside a nested msg object, so a reply without
									// it raises JSONException and the network-error toast.
									JSONObject msgjson = jsonObject.getJSONObject("msg");
									if(msgjson.getString("error").equals("0")){
										// The progress dialog is closed in every branch, including
										// the exception and failure paths.
										Tools.closeProgressDialog();
										String msg = msgjson.getString("msg");
										Toast.makeText(
												FindPaypwActivity.this,
												msg, Toast.LENGTH_SHORT).show();
										FindPaypwActivity.this.finish();
									}else {
										Tools.closeProgressDialog();
										String msg = msgjson.getString("msg");
										Toast.makeText(
												FindPaypwActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Tools.closeProgressDialog();
									Toast.makeText(
											FindPaypwActivity.this,
											"网络好像出现问题了,请稍后重试", Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A network failure only closes the dialog, with no message to the
								// user.
								Tools.closeProgressDialog();
							}
						});
			} else {
				Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button1:
			UserEntity userEntity = new UserEntity();
			String phone1 = phoneEt.getText().toString();
			StringBuilder b = new StringBuilder();
			// Only the phone is required to request a code; nothing else in the form is read.
			if (TextUtils.isEmpty(phone1)) {
				b.append("请输入手机号");
			}
			if (TextUtils.isEmpty(b.toString())) {
				userEntity.setPhone(phone1);
				Intent intent = new Intent(this, ForgetPasswordService.class);
				// The phone travels to ForgetPasswordService inside a UserEntity under the data
				// key.
				intent.putExtra("data", userEntity);
				startService(intent);
				// Starts a TimeCountUtil bound to the code button, given 60000 and 1000, right
				// after the service is started.
				TimeCountUtil countUtil = new TimeCountUtil(FindPaypwActivity.this,
						60000, 1000, btnCode);
				countUtil.start();
			} else {
				Toast.makeText(this, b.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.find_paypw, menu);
		return true;
	}
}
