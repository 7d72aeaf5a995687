/*
 * Sets a login password for an account reached through third-party login. The submit button posts
 * the password with the openid taken from the starting intent. When the server answers error "0",
 * the returned user is stored in the "userInfo" preferences. Storing also asks for a web login
 * link signed with the user's appSecret, broadcasts FINISH_ACTIVITY, opens the main screen with
 * fragid 1 and closes this one, without waiting for the link request to answer.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.UserInfoEntity;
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

/**
 * 第三方账号绑定手机后设置登录密码
 */
public class UpdatePassActivity extends Activity {
	private EditText etPassword;
	private Button btnSubmit;
	private WebView webView;
	String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop on, the layout is drawn under a transparent status bar; older versions
		// only switch to the theme without an action bar.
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
		setContentView(R.layout.activity_update_pass);
		openid = getIntent().getStringExtra("openid");
		etPassword = (EditText) findViewById(R.id.editText1);
		btnSubmit = (Button) findViewById(R.id.button1);
		webView = (WebView) findViewById(R.id.webView);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			String password = etPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Stays disabled until either callback runs, so a second press cannot send a second
			// request meanwhile.
			btnSubmit.setEnabled(false);
			HttpUtils httpUtils = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "thirdLogin");
			params.addBodyParameter("action", "setPass");
			params.addBodyParameter("openid", openid);
			params.addBodyParameter("password", password);
			params.addBodyParameter("token", "123");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://backend.example/index.php?p=api", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					btnSubmit.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// The server's msg is shown for every parsed answer, success or not; only
						// error "0" goes on to store the user.
						Toast.makeText(UpdatePassActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						if ("0".equals(jsonObject.getString("error"))) {
							saveUser(jsonObject.getJSONObject("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					btnSubmit.setEnabled(true);
				}
			});
			break;
		}
	}

	// 存储登录用户，网页登录，回到“我的”
	private void saveUser(JSONObject objectuser) throws JSONException {
		// Each field is read before anything is written, so an answer lacking one throws
		// JSONException to the caller and leaves the preferences unchanged.
		UserInfoEntity userInfoEntity = new UserInfoEntity();
		userInfoEntity.setId(objectuser.getInt("id"));
		userInfoEntity.setNickname(objectuser.getString("nickname"));
		userInfoEntity.setPhone(objectuser.getString("phone"));
		userInfoEntity.setAvatar(objectuser.getString("avatar"));
		String appSecret = objectuser.getString("appSecret");
		userInfoEntity.setAppSecret(appSecret);
		// Both connect objects must be present; a nickname is copied only when its is_connect is
		// 1.
		JSONObject jsonwx = objectuser.getJSONObject("wechat_connect");
		if (jsonwx.getInt("is_connect") == 1) {
			userInfoEntity.setWcname(jsonwx.getString("nickname"));
		}
		JSONObject jsonqq = objectuser.getJSONObject("qq_connect");
		if (jsonqq.getInt("is_connect") == 1) {
			userInfoEntity.setQqname(jsonqq.getString("nickname"));
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Preferences hold only strings, so the entity is serialized with Java object streams
			// and kept as Base64 text under "product". The appSecret and the id are also stored
			// under their own keys.
			new ObjectOutputStream(baos).writeObject(userInfoEntity);
			SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
			editor.putString("product", new String(Base64.encodeBase64(baos.toByteArray())));
			editor.putString("appSecret", appSecret);
			editor.putString("id", String.valueOf(objectuser.getInt("id")));
			editor.commit();
		} catch (IOException e) {
			// If the write fails, nothing from this block is committed, yet the web login and the
			// navigation below still run.
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "login");
		params.addBodyParameter("action", "GetLoginUrl");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "1");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://backend.example/index.php?p=api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The answer's data field is loaded as a URL, giving the page view a web login
					// for the same user.
					webView.loadUrl(new JSONObject(responseInfo.result).getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		// The broadcast goes out before main starts. Main opens with fragid 1, the Me tab that the
		// comment above calls "我的".
		sendBroadcast(new Intent("FINISH_ACTIVITY"));
		Intent intent = new Intent(this, MainFragmentActivity.class);
		intent.putExtra("fragid", 1);
		startActivity(intent);
		finish();
	}
}
