/*
 * Links a third-party login identity, read from the "thirdLoginEntity" intent extra, to an
 * existing account using a phone number and password. On submit, doClick checks both fields, shows
 * a loading animation and posts a "connetUser" request carrying the third-party source, avatar,
 * nickname and openid. On error 0 the returned user is saved to the "userInfo" preferences (a
 * serialized, Base64-encoded UserInfoEntity plus appSecret and id, which other screens later send
 * as "sign"). It then requests a login URL for the WebView, broadcasts FINISH_ACTIVITY and opens
 * the main screen. Error 2 opens registration, and each outcome of the request restores the button
 * and hides the animation.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.ThirdLoginEntity;
import com.example.jingying02.entity.UserInfoEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码和密码绑定第三方账号
 *
 */
public class BindAccount2Activity extends Activity {
	private EditText etPhone, etPassword;
	private Button btnSubmit;
	private WebView webView;
	/**
	 * Replaced in onCreate by the intent extra; if that extra is absent the field becomes null,
	 * and the submit and phone-bind branches would throw NullPointerException.
	 */
	private ThirdLoginEntity thirdLoginEntity = new ThirdLoginEntity();
	LinearLayout loading_layout;
	/**
	 * Cast from the loading ImageView's drawable in initView, so that drawable must be an
	 * AnimationDrawable or the cast fails.
	 */
	AnimationDrawable loadingDrawable;//加载动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account2);
		initView();
		thirdLoginEntity = (ThirdLoginEntity) getIntent().getSerializableExtra("thirdLoginEntity");
	}

	private void initView() {
		btnSubmit = (Button) findViewById(R.id.button1);
		etPhone = (EditText) findViewById(R.id.editText1);
		etPassword = (EditText) findViewById(R.id.editText2);
		webView = (WebView) findViewById(R.id.webView);
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingDrawable=(AnimationDrawable) iv_loading.getDrawable();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.textView2:
			Intent intent2 = new Intent(this, RegisterActivity.class);
			startActivity(intent2);
			break;
		case R.id.textView3:// 手机号绑定
			// Hands the third-party user id to the phone-binding screen as "openid"; this screen
			// stays open underneath.
			startActivity(new Intent(this, BindAccountActivity.class).putExtra("openid", thirdLoginEntity.getUserid()));
			break;
		case R.id.button1:// 确定 绑定
			String phone = etPhone.getText().toString();
			String password = etPassword.getText().toString();
			// Collects validation messages: both fields empty gives both messages joined with no
			// separator, and an empty builder means the input is valid.
			StringBuilder builder = new StringBuilder();
			if (TextUtils.isEmpty(phone)) {
				builder.append("绑定的账号不能为空");
			}
			if (TextUtils.isEmpty(password)) {
				builder.append("密码不能为空");
			}
			if (TextUtils.isEmpty(builder.toString())) {
				// Disabling the button and showing the spinner blocks repeat submissions until a
				// callback restores them.
				btnSubmit.setEnabled(false);
				loading_layout.setVisibility(View.VISIBLE);
				loadingDrawable.start();
				HttpUtils httpUtils = new HttpUtils();
				String url = "https://api.example/index.php?p=api";
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", "thirdLogin");
				params.addBodyParameter("token", "1");
				params.addBodyParameter("action", "connetUser");
				params.addBodyParameter("username", phone);
				params.addBodyParameter("password", password);
				params.addBodyParameter("source", thirdLoginEntity.getSource());
				params.addBodyParameter("avatar", thirdLoginEntity.getIcon());
				params.addBodyParameter("nickname", thirdLoginEntity.getWxname());
				params.addBodyParameter("openid", thirdLoginEntity.getUserid());
				httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							final JSONObject jsonObject = new JSONObject(json);
							String msg = jsonObject.getString("msg");
							Toast.makeText(BindAccount2Activity.this, msg, Toast.LENGTH_SHORT).show();
							// getInt accepts either a number or a numeric string. Because the
							// toast above already showed "msg", the user sees the server's text
							// before any branch runs.
							int error = jsonObject.getInt("error");
							if (error == 0) {// 成功
								JSONObject objectuser = jsonObject.getJSONObject("data");
								int id = objectuser.getInt("id");
								String nickname = objectuser.getString("nickname");
								String phone = objectuser.getString("phone");
								String avatar = objectuser.getString("avatar");
								String appSecret = objectuser.getString("appSecret");
								// Both "wechat_connect" and "qq_connect" objects must be present;
								// a nickname is read only when is_connect is 1, otherwise null is
								// stored for that network.
								JSONObject jsonwx = objectuser.getJSONObject("wechat_connect");
								int is_connect = jsonwx.getInt("is_connect");
								String wxname = null;
								if (is_connect == 1) {
									wxname = jsonwx.getString("nickname");
								}

								JSONObject jsonqq = objectuser.getJSONObject("qq_connect");
								int is_connect2 = jsonqq.getInt("is_connect");
								String qqname = null;
								if (is_connect2 == 1) {
									qqname = jsonqq.getString("nickname");
								}

								UserInfoEntity userInfoEntity = new UserInfoEntity();
								userInfoEntity.setId(id);
								userInfoEntity.setNickname(nickname);
								userInfoEntity.setAvatar(avatar);
								userInfoEntity.setPhone(phone);
								userInfoEntity.setAppSecret(appSecret);
								userInfoEntity.setWcname(wxname);
								userInfoEntity.setQqname(qqname);
								// 进行存储
								SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

								// Serialization needs UserInfoEntity to be Serializable. An
								// IOException here skips every preference write below, because
								// commit comes after writeObject, but the success navigation still
								// runs.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								try {
									ObjectOutputStream oos;
									oos = new ObjectOutputStream(baos);
									oos.writeObject(userInfoEntity);
									// 进行Base64编码
									String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
									// 将编码后的字符串写入SharedPreferences
									Editor editor = preferences.edit();
									editor.putString("product", productBase64);
									// Stored separately so later requests can read it directly as
									// the "sign" parameter without deserializing the whole entity.
									editor.putString("appSecret", appSecret);
									String idstr = String.valueOf(id);
									editor.putString("id", idstr);//多存储一个id
									// commit writes synchronously, so the values are on disk
									// before the main screen starts reading them.
									editor.commit();
									
									//取得登陆地址
									HttpUtils httpUtils = new HttpUtils();
									// The login-URL request is asynchronous and nothing waits for
									// it. The activity finishes below, so its reply reaches a
									// WebView whose activity is already finishing.
									RequestParams params = new RequestParams();
									params.addBodyParameter("name", "login");
									params.addBodyParameter("action", "GetLoginUrl");
									params.addBodyParameter("sign", appSecret);
									params.addBodyParameter("token", "1");
									httpUtils.send(HttpMethod.POST,"https://api.example/index.php?p=api", params, new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String json = responseInfo.result;
											try {
												JSONObject jsonObject = new JSONObject(json);
												// The "data" field is taken as a URL string and
												// loaded as is.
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
								
								Log.i("ok", "存储成功");
								loadingDrawable.stop();
								loading_layout.setVisibility(View.GONE);
								btnSubmit.setEnabled(true);
								// Sent to whatever receivers listen for the "FINISH_ACTIVITY"
								// action, before the main screen opens.
								Intent intent4 =new Intent("FINISH_ACTIVITY");
								sendBroadcast(intent4);
								Intent intent = new Intent(BindAccount2Activity.this, MainFragmentActivity.class);
								// Passes 1 as "fragid" to MainFragmentActivity.
								intent.putExtra("fragid", 1);
								startActivity(intent);
								finish();
							} else if (error == 2) {
								btnSubmit.setEnabled(true);
								loadingDrawable.stop();
								loading_layout.setVisibility(View.GONE);
								Intent intent = new Intent(BindAccount2Activity.this, RegisterActivity.class);
								startActivity(intent);
							}else {
								btnSubmit.setEnabled(true);
								loadingDrawable.stop();
								loading_layout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							btnSubmit.setEnabled(true);
							loadingDrawable.stop();
							loading_layout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						btnSubmit.setEnabled(true);
						loadingDrawable.stop();
						loading_layout.setVisibility(View.GONE);
					}
				});
			} else {
				// Long toast with the joined validation messages; no request is sent.
				Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		
		case R.id.button2:// 忘记密码
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

}
