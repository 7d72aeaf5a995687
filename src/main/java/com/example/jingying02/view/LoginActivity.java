/*
 * Runs the login screen: the phone/password form hands a UserEntity to LoginService and waits for
 * a result broadcast, while the QQ and WeChat icons ask ShareSDK for the user's profile. That
 * profile is posted to the server's thirdLogin/register action. ShareSDK outcomes are relayed
 * through UIHandler to handleMessage, which stops the loading animation and shows a toast. On a
 * "login successful" reply, the account is Base64-serialized into the "userInfo" preferences, a
 * login URL is fetched into the WebView, and MainFragmentActivity opens; any other reply opens
 * BindAccount2Activity with the ThirdLoginEntity. onComplete reads the source field that onClick
 * sets, and both login paths share the "userInfo" preferences.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.jingying02.R;
import com.example.jingying02.biz.LoginService;
import com.example.jingying02.entity.ThirdLoginEntity;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.entity.UserInfoEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so UIHandler can deliver the MSG_* codes to handleMessage, and
 * PlatformActionListener so authorize can register this activity for ShareSDK callbacks.
 */
public class LoginActivity extends Activity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {

	private ImageView Ivqq;
	private ImageView Ivwechat;
	private ImageView Ivweibo;
	private EditText etPhone;
	private EditText etPassword;
	private Button btnSubmit;
	private WebView webView;

	// 用于登录界面的动画
	LinearLayout loading_layout;
	/**
	 * Taken from iv_loading in setView; every start() is paired with showing loading_layout and
	 * every stop() with hiding it.
	 */
	AnimationDrawable loadingDrawable;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears results while this
	 * screen exists.
	 */
	MyLoginReceiver myLoginReceiver;
	/**
	 * token, gender and userid are filled in onComplete from the platform's PlatformDb; userid and
	 * token are later written to preferences.
	 */
	private String token;
	private String gender;
	private String icon;
	private String wxname;
	private String userid;
	// 某个方式微信或者qq
	private String source;

	/**
	 * Message codes posted through UIHandler; each one has its own case in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK must be initialised before onClick creates a QQ or Wechat Platform; it is
		// stopped again in onDestroy.
		ShareSDK.initSDK(this);
		// From Lollipop on, the layout is drawn under a transparent status bar; older versions
		// switch to the NoActionBar theme, which works only because setTheme runs before
		// setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			//清除透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：布局延伸到状态栏下面显示。
			//SYSTEM_UI_FLAG_LAYOUT_STABLE：ActivityLayout的稳定化
			//设置和该活动相关的系统UI的显示状态。
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							//Activity的布局状态的属性是稳定的，避免系统的栏进出隐藏显示时的影响
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					);
			//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS：绘制系统栏背景
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// 设置透明状态栏
			setTheme(R.style.AppTheme_NoActionBar);
		}
		// setView must follow setContentView, because findViewById returns views only from the
		// inflated layout.
		setContentView(R.layout.activity_login);
		setView();
		myLoginReceiver = new MyLoginReceiver();
		// Only broadcasts with this action reach MyLoginReceiver, which treats an "error" extra of
		// 0 as a successful form login.
		IntentFilter intentFilter = new IntentFilter(
				"com.example.jingying01.login");
		registerReceiver(myLoginReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		// Unregisters the receiver so it is not left attached to the destroyed activity.
		unregisterReceiver(myLoginReceiver);
	}

	private void setView() {
		btnSubmit = (Button) findViewById(R.id.button1);
		etPhone = (EditText) findViewById(R.id.editText1);
		etPassword = (EditText) findViewById(R.id.editText2);
		Ivqq = (ImageView) findViewById(R.id.imageView2);
		Ivwechat = (ImageView) findViewById(R.id.imageView3);
		Ivweibo = (ImageView) findViewById(R.id.imageView4);
		webView = (WebView) this.findViewById(R.id.webView);
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The cast requires iv_loading's drawable in the layout to be an AnimationDrawable.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();

		// Only the WeChat and QQ icons are routed to onClick; the other controls are handled by
		// view id in doClick.
		Ivwechat.setOnClickListener(this);
		Ivqq.setOnClickListener(this);
	}

	// 按钮的监听事件
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1: {
			this.onBackPressed();
			break;
		}
		case R.id.button2: {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.textView2: {
			Intent intent2 = new Intent(this, RegisterActivity.class);
			startActivity(intent2);
			break;
		}
		// Validates the form; each empty field adds its own message line to builder.
		case R.id.button1: {
			String phone = etPhone.getText().toString();
			String password = etPassword.getText().toString();
			StringBuilder builder = new StringBuilder();

			// 判断输入的信息是否为空
			if (TextUtils.isEmpty(phone)) {
				builder.append("电话号码/用户名不能为空\n");
			}
			if (TextUtils.isEmpty(password)) {
				builder.append("密码不能为空");
			}
			// An empty builder means both fields were filled. For example, an empty phone with
			// password "x" leaves one line in builder, so a toast shows it and no service is
			// started. On success the button stays disabled until MyLoginReceiver re-enables it.
			if (TextUtils.isEmpty(builder.toString())) {
				btnSubmit.setEnabled(false);
				loading_layout.setVisibility(View.VISIBLE);
				loadingDrawable.start();

				// 发送登录请求
				Intent loginIntent = new Intent(this, LoginService.class);
				UserEntity userEntity = new UserEntity();
				userEntity.setPhone(phone);
				userEntity.setPassword(password);
				// UserEntity travels as an Intent extra, so it must be Serializable or Parcelable.
				loginIntent.putExtra("data", userEntity);
				startService(loginIntent);
			} else {
				Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		}

		}
	}

	// 获取用户信息被取消
	@Override
	public void onCancel(Platform platform, int action) {
		// Only cancellations of the user-info request are reported; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR)
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
	}

	@Override
	public void onComplete(final Platform platform, int action,
			HashMap<String, Object> res) {
		// Runs once ShareSDK has returned the third-party profile; the PlatformDb values become
		// both the thirdLogin request and the ThirdLoginEntity.
		if (action == Platform.ACTION_USER_INFOR) {
			final Platform plat = platform;
			PlatformDb platDB = platform.getDb(); // 获取数平台数据DB

			token = platDB.getToken();
			gender = platDB.getUserGender();
			String icon = platDB.getUserIcon();
			userid = platDB.getUserId();
			String wxname = platDB.getUserName();

			// Built before the request so the bind branches can forward the same profile to
			// BindAccount2Activity.
			final ThirdLoginEntity thirdLoginEntity = new ThirdLoginEntity(
					token, gender, icon, userid, wxname, source);

			// 执行第三方登陆逻辑
			HttpUtils httpUtils = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "thirdLogin");
			params.addBodyParameter("action", "register");
			params.addBodyParameter("openid", userid);
			params.addBodyParameter("source", source);
			params.addBodyParameter("nickname", wxname);
			params.addBodyParameter("avatar", icon);
			params.addBodyParameter("token", token);

			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php?p=api", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;

							try {
								JSONObject jsonObject = new JSONObject(json);
								int error = jsonObject.getInt("error");
								String qqname;
								String wxname;
								// Three outcomes: error 0 with msg "login successful" goes to the
								// main screen. error 0 with any other msg, or any non-zero error,
								// goes to account binding. A JSONException, such as a missing
								// field, only prints a stack trace and leaves the user on this
								// screen.
								if (error == 0) {
									String msg = jsonObject.getString("msg");
									if (msg.equals("login successful")) {
										// plat.authorize() is called on every branch before
										// navigating away.
										plat.authorize();
										Intent intent = new Intent(
												LoginActivity.this,
												MainFragmentActivity.class);
										intent.putExtra("fragid", 1);

										JSONObject objectuser = jsonObject
												.getJSONObject("data");
										final int id = objectuser.getInt("id");

										String nickname = objectuser
												.getString("nickname");
										String phone = objectuser
												.getString("phone");
										String password = objectuser
												.getString("password");

										String avatar = objectuser
												.getString("avatar");

										String appSecret = objectuser
												.getString("appSecret");

										// Reset to null so only platforms whose is_connect equals
										// 1 get a nickname; is_connect 0 on wechat_connect leaves
										// the stored wcname null.
										wxname = null;
										qqname = null;

										JSONObject jsonwx = objectuser
												.getJSONObject("wechat_connect");
										int is_connect = jsonwx
												.getInt("is_connect");
										if (is_connect == 1) {
											wxname = jsonwx
													.getString("nickname");
										}

										JSONObject jsonqq = objectuser
												.getJSONObject("qq_connect");
										int is_connect2 = jsonqq
												.getInt("is_connect");
										if (is_connect2 == 1) {
											qqname = jsonqq
													.getString("nickname");
										}

										UserInfoEntity userInfoEntity = new UserInfoEntity();

										userInfoEntity.setId(id);
										userInfoEntity.setNickname(nickname);
										userInfoEntity.setAvatar(avatar);
										userInfoEntity.setPhone(phone);
										userInfoEntity.setAppSecret(appSecret);
										userInfoEntity.setWcname(wxname);
										userInfoEntity.setQqname(qqname);

										// 存储登录用户的信息
										SharedPreferences preferences = LoginActivity.this
												.getSharedPreferences(
														"userInfo", MODE_PRIVATE);
										// The whole UserInfoEntity is serialized with
										// ObjectOutputStream and kept as a Base64 string under
										// "product"; readers must Base64-decode it and read it
										// with an ObjectInputStream.
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										try {
											ObjectOutputStream oos = new ObjectOutputStream(
													baos);
											oos.writeObject(userInfoEntity);
											String productBase64 = new String(
													Base64.encodeBase64(baos
															.toByteArray()));
											SharedPreferences.Editor editor = preferences
													.edit();
											editor.putString("product",
													productBase64);
											editor.putString("appSecret",
													appSecret);
											String idstr = String.valueOf(id);
											editor.putString("id", idstr);
											editor.putString("userid", userid);
											editor.putString("token", token);
											// commit() writes synchronously, so the account data
											// is on disk before MainFragmentActivity starts.
											editor.commit();

											// Asks the server for a login URL signed with
											// appSecret; the "data" field of the reply is loaded
											// into webView.
											HttpUtils httpUtils1 = new HttpUtils();
											RequestParams params1 = new RequestParams();
											params1.addBodyParameter("name",
													"login");
											params1.addBodyParameter("action",
													"GetLoginUrl");

											params1.addBodyParameter("sign",
													appSecret);
											// token为1
											params1.addBodyParameter("token",
													"1");

											httpUtils1
													.send(HttpRequest.HttpMethod.POST,
															"https://api.example/index.php?p=api",
															params1,
															new RequestCallBack<String>() {

																@Override
																public void onSuccess(
																		ResponseInfo<String> responseInfo) {
																	String json = responseInfo.result;
																	try {
																		JSONObject jsonObject1 = new JSONObject(
																				json);
																		String link = jsonObject1
																				.getString("data");
																		webView.loadUrl(link);
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}

																@Override
																public void onFailure(
																		HttpException error,
																		String msg) {

																}
															});
										} catch (IOException e1) {
											e1.printStackTrace();
										}

										Log.i("ok", "存储成功");

										// The FINISH_ACTIVITY broadcast goes out before the main
										// screen is started.
										Intent intent4 = new Intent(
												"FINISH_ACTIVITY");
										sendBroadcast(intent4);

										startActivity(intent);
										finish();
									} else {

										plat.authorize();

										Intent intent = new Intent(
												LoginActivity.this,
												BindAccount2Activity.class);

										intent.putExtra("thirdLoginEntity",
												thirdLoginEntity);
										startActivity(intent);
										finish();
									}
								} else {
									plat.authorize();

									Intent intent = new Intent(
											LoginActivity.this,
											BindAccount2Activity.class);

									intent.putExtra("thirdLoginEntity",
											thirdLoginEntity);
									startActivity(intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

			// Posted as soon as the server request is queued, so the spinner stops and the toast
			// shows before the server has answered.
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}

	}

	// 登录成功，后执行的界面
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Posts MSG_LOGIN with the platform name as msg.obj; handleMessage formats it into the
		// logining string.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR)
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		// The stack trace is printed for every action, while the toast is shown only for user-info
		// errors.
		t.printStackTrace();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2: {
			// source "1" marks QQ and "3" marks WeChat; the value is also saved under "source" in
			// the userInfo preferences.
			Platform qq = new QQ(this);
			authorize(qq);
			source = "1";
			loading_layout.setVisibility(View.VISIBLE);
			loadingDrawable.start();

			SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("source", source);
			editor.commit();
			break;
		}
		case R.id.imageView3: {

			Platform wechat = new Wechat(this);
			authorize(wechat);
			source = "3";
			loading_layout.setVisibility(View.VISIBLE);
			loadingDrawable.start();

			SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("source", source);
			editor.commit();
			break;
		}
		}
	}

	// 是否已经授权了
	private void authorize(Platform plat) {
		// When the platform is already valid and has a stored user id, the user is told the id was
		// found and MSG_LOGIN is posted. showUser is still called, so onComplete runs in both
		// branches.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				plat.setPlatformActionListener(this);
				plat.showUser(null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every case except MSG_USERID_FOUND stops the animation and hides loading_layout before
		// its toast.
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}

			break;
		case MSG_LOGIN: {
			loadingDrawable.stop();
			loading_layout.setVisibility(View.GONE);
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		}

			break;
		case MSG_AUTH_CANCEL: {
			loadingDrawable.stop();
			loading_layout.setVisibility(View.GONE);
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}

			break;
		case MSG_AUTH_ERROR: {
			loadingDrawable.stop();
			loading_layout.setVisibility(View.GONE);
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_ERROR--------");
		}

			break;
		case MSG_AUTH_COMPLETE: {
			loadingDrawable.stop();
			loading_layout.setVisibility(View.GONE);
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}

			break;
		}
		// Returns false for every message, including unhandled codes.
		return false;
	}

	// 接收登录结果的广播
	public class MyLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default of -1 means a broadcast without an "error" extra counts as a failed
			// login.
			int statuscode = intent.getIntExtra("error", -1);
			// The button is re-enabled and the loader hidden whatever the result, undoing what
			// doClick set.
			btnSubmit.setEnabled(true);

			loadingDrawable.stop();
			loading_layout.setVisibility(View.GONE);
			if (statuscode == 0) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
						.show();

				// 更新购物车
				Intent intent2 = new Intent("update_shopcart");
				intent2.putExtra("update_error", 0);

				sendBroadcast(intent2);

				// The login-URL request below still runs after finish() is called; its reply is
				// loaded into webView.
				LoginActivity.this.finish();

				// 触发在web页面登陆
				HttpUtils httpUtils1 = new HttpUtils();
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("name", "login");
				params1.addBodyParameter("action", "GetLoginUrl");

				SharedPreferences preference = LoginActivity.this
						.getSharedPreferences("userInfo", MODE_PRIVATE);
				// Reads the appSecret from the "userInfo" preferences; if no value is stored, null
				// is sent as sign.
				String appSecret = preference.getString("appSecret", null);
				// 得到秘钥
				params1.addBodyParameter("sign", appSecret);
				// token为1
				params1.addBodyParameter("token", "1");

				httpUtils1.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php?p=api", params1,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject jsonObject1 = new JSONObject(
											json);
									String link = jsonObject1.getString("data");
									webView.loadUrl(link);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}
						});
			} else {
				Toast.makeText(LoginActivity.this, "账号或密码错误",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
