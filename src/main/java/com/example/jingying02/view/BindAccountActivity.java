/*
 * Links a phone number to the third-party login whose openid arrives in the launching intent, then
 * signs the user in. The code button sends the phone to GetVcodeService with codetype "bind" and
 * locks btnCode for a 60-second countdown. GetVcodeReceiver reports the service's result back as a
 * toast. The bind button posts phone, code and openid. On success it stores the returned user in
 * the "userInfo" preferences, asks for a login URL for webView, broadcasts FINISH_ACTIVITY, then
 * opens MainFragmentActivity and finishes. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two must stay paired.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.GetVcodeService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.util.TimeCountUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends Activity {
	
	private EditText etPhone,etCode;
	private Button btnCode;
	GetVcodeReceiver getVcodeReceiver;
	private WebView webView;
	
	/**
	 * Taken from the "openid" intent extra, so it is null when the caller omits it. It is sent in
	 * the connect request and forwarded to UpdatePassActivity.
	 */
	String openid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent status bar from Lollipop on
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) { 
    		Window window = this.getWindow(); 
    	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
    	    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE); 
    	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
    	    window. setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar); 
		}
		setContentView(R.layout.activity_bind_account);
		openid=getIntent().getStringExtra("openid");
		setView();

		// Registered for the rest of the activity's life; onDestroy must unregister this same
		// instance, or the receiver leaks.
		getVcodeReceiver=new GetVcodeReceiver();
		registerReceiver(getVcodeReceiver, new IntentFilter("com.example.jingying01.getcode"));
	}
	private void setView() {
		etPhone=(EditText) findViewById(R.id.editText1);
		etCode=(EditText) findViewById(R.id.editText2);
		btnCode=(Button) findViewById(R.id.button1);
		webView=(WebView) findViewById(R.id.webView);
	}
	/**
	 * Created in an instance initializer, so it binds to the Looper of the thread that constructs
	 * the activity; it is used only to delay the UpdatePassActivity launch.
	 */
	Handler handler;
	{
		handler= new Handler();
	}
	/**
	 * One click handler for the back image and both buttons, chosen by view id.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			UserEntity userEntity=new UserEntity();
			String phone=etPhone.getText().toString();
			// Collects validation messages; an empty builder after the checks means the input
			// passed. Phone emptiness is the only check.
			StringBuilder sb=new StringBuilder();
			if(TextUtils.isEmpty(phone)){
				sb.append("请输入手机号\n");
			}
			if(TextUtils.isEmpty(sb.toString())){
				userEntity.setPhone(phone);
				Intent intent=new Intent(this,GetVcodeService.class);
				intent.putExtra("data", userEntity);
				intent.putExtra("codetype", "bind");
				startService(intent);
				// Counts down 60000 ms in 1000 ms ticks on btnCode, so the button is driven for 60
				// ticks.
				TimeCountUtil timeCountUtil=new TimeCountUtil(this, 60000, 1000, btnCode);
				timeCountUtil.start();
			}else {
				Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button2:
			// Built with a 3000 ms connection timeout, unlike the later request that uses the
			// default constructor.
			HttpUtils httpUtils=new HttpUtils(3000);
			String url="https://backend.example/index.php?p=api";
			RequestParams params=new RequestParams();
			params.addBodyParameter("name","thirdLogin");
			params.addBodyParameter("action", "connect");
			// Phone and code are sent as typed, with no emptiness check on this path.
			params.addBodyParameter("phone",etPhone.getText().toString());
			params.addBodyParameter("vcode", etCode.getText().toString());
			params.addBodyParameter("openid", openid);
			params.addBodyParameter("token", "123");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(json);
						// Missing "error" or "msg" keys throw JSONException, which the outer catch
						// only logs, so the user sees nothing.
						String errorstr=jsonObject.getString("error");
						String msg=jsonObject.getString("msg");
						if ("0".equals(errorstr)) {
							Toast.makeText(BindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(BindAccountActivity.this, MainFragmentActivity.class);
							intent.putExtra("fragid", 1);
							JSONObject objectuser=jsonObject.getJSONObject("data");
							int id = objectuser.getInt("id");
							String nickname = objectuser.getString("nickname");
							String phone = objectuser.getString("phone");
							// The value is discarded; the call only throws if the key is absent,
							// which aborts the success path.
							objectuser.getString("password");
							String avatar = objectuser.getString("avatar");
							String appSecret=objectuser.getString("appSecret");
							JSONObject jsonwx=objectuser.getJSONObject("wechat_connect");
							int is_connect = jsonwx.getInt("is_connect");
							// Both third-party names stay null unless the matching is_connect flag
							// equals 1.
							String wxname = null;
							if (is_connect==1) {
								wxname = jsonwx.getString("nickname");
							}
							JSONObject jsonqq=objectuser.getJSONObject("qq_connect");
							int is_qq = jsonqq.getInt("is_connect");
							String qqname = null;
							if (is_qq==1) {
								qqname = jsonqq.getString("nickname");
							}
							UserInfoEntity userInfoEntity=new UserInfoEntity();
							userInfoEntity.setId(id);
							userInfoEntity.setNickname(nickname);
							userInfoEntity.setAvatar(avatar);
							userInfoEntity.setPhone(phone);
							userInfoEntity.setAppSecret(appSecret);
							userInfoEntity.setWcname(wxname);
							userInfoEntity.setQqname(qqname);
							// Same preference file that ConfirmReceiveActivity later reads
							// "appSecret" from.
							SharedPreferences preferences=getSharedPreferences("userInfo", MODE_PRIVATE);
							ByteArrayOutputStream baos=new ByteArrayOutputStream();
							ObjectOutputStream oos;
							try {
								// Store the user info serialized as Base64
								oos = new ObjectOutputStream(baos);
								oos.writeObject(userInfoEntity);
								// The entity is Java-serialized and Base64-encoded so it fits in a
								// string preference. If serialization fails, the IOException skips
								// the preference write and the login-URL request below.
								String product=new String(Base64.encodeBase64(baos.toByteArray()));
								SharedPreferences.Editor editor=preferences.edit();
								editor.putString("product", product);
								editor.putString("appSecret", appSecret);
								String idstr=String.valueOf(id);
								editor.putString("id", idstr);
								// commit writes synchronously, so the values are stored before the
								// next screen opens.
								editor.commit();
								HttpUtils httpUtils=new HttpUtils();
								String url="https://backend.example/index.php?p=api";
								RequestParams params=new RequestParams();
								params.addBodyParameter("name", "login");
								params.addBodyParameter("action", "GetLoginUrl");
								// The appSecret just received doubles as the sign for this
								// follow-up request.
								params.addBodyParameter("sign", appSecret);
								params.addBodyParameter("token", "1");
								httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String json=responseInfo.result;
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(json);
											String link = jsonObject.getString("data");
											webView.loadUrl(link);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							}
							// This runs whether or not the store succeeded, because the
							// IOException is caught above.
							Log.i("ok", "存储成功");
							// FINISH_ACTIVITY is broadcast before MainFragmentActivity starts, so
							// listening screens can close first.
							Intent intent2 = new Intent("FINISH_ACTIVITY");
							sendBroadcast(intent2);
							startActivity(intent);
							finish();
						}else if (msg.equals("验证码不正确或已过期")) {
							Toast.makeText(BindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(BindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent intent=new Intent(BindAccountActivity.this, UpdatePassActivity.class);
									intent.putExtra("openid", openid);
									startActivity(intent);
								}
							}, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Network failures are dropped: no toast, and the screen stays as it is.
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(getVcodeReceiver);
	}

	class GetVcodeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "error" extra defaults to -1, so only 0 and 1 produce a toast; every other
			// value is ignored.
			int statuscode=intent.getIntExtra("error", -1);
			if(statuscode==0){
				Toast.makeText(BindAccountActivity.this, "正在获取验证码", Toast.LENGTH_SHORT).show();
			}else if(statuscode==1){
				Toast.makeText(BindAccountActivity.this, "亲，操作太频繁了喔...", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
