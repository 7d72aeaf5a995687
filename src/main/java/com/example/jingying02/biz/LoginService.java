/*
 * Logs a user in by POSTing the phone and password of the UserEntity in the "data" extra to the
 * API's login action. On error 0 it caches the returned profile and broadcasts
 * "com.example.jingying01.login" with int "error". The "data" object becomes a UserInfoEntity,
 * which is Java-serialized, Base64-encoded and stored in the "userInfo" preferences under
 * "product", alongside "appSecret" and the id as a string. A non-zero error, a JSON problem or a
 * network failure broadcasts error 1.
 */
package com.example.jingying02.biz;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.jingying02.entity.UserEntity;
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

public class LoginService extends IntentService {

	private SharedPreferences sp;

	public LoginService() {
		super("LoginService");
	}

	@Override
	public void onHandleIntent(Intent intent) {

		// 获取首选项
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// 获取intent中的用户实体
		UserEntity user = (UserEntity) intent.getSerializableExtra("data");

		// 获取httpUtils对象
		HttpUtils httpUtils = new HttpUtils(5 * 1000);

		String url = "https://service.example/index.php?p=api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "login");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("action", "login");
		// The phone number is sent as the username field.
		params.addBodyParameter("username", user.getPhone());
		params.addBodyParameter("password", user.getPassword());

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				// 解析json字符串
				try {
					JSONObject json = new JSONObject(result);
					// getInt also accepts a numeric string such as "0", so both forms of the field
					// count as success.
					int error = json.getInt("error");
					if (error == 0) {

						// 获取data数据集
						JSONObject objectuser = json.getJSONObject("data");
						int id = objectuser.getInt("id");
						String nickname = objectuser.getString("nickname");
						String avatar = objectuser.getString("avatar");
						String phone = objectuser.getString("phone");
						String appSecret = objectuser.getString("appSecret");

						// Both wechat_connect and qq_connect must be present, or getJSONObject
						// throws and the catch below broadcasts error 1; each nickname is read
						// only when its is_connect is 1 and otherwise stays null.
						JSONObject jsonwx = objectuser.getJSONObject("wechat_connect");
						int is_connect = jsonwx.getInt("is_connect");
						String wcname = null;
						String qqname = null;
						if (is_connect == 1) {
							wcname = jsonwx.getString("nickname");
						}

						JSONObject jsonqq = objectuser.getJSONObject("qq_connect");
						int is_connect_qq = jsonqq.getInt("is_connect");
						if (is_connect_qq == 1) {
							qqname = jsonqq.getString("nickname");
						}

						// 数据封装到实体
						UserInfoEntity userInfoEntity = new UserInfoEntity();
						userInfoEntity.setId(id);
						userInfoEntity.setNickname(nickname);
						userInfoEntity.setPhone(phone);
						userInfoEntity.setAvatar(avatar);
						userInfoEntity.setAppSecret(appSecret);
						userInfoEntity.setWcname(wcname);
						userInfoEntity.setQqname(qqname);

						// 存储实体数据到首选项,首选项的键值设置为product
						SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						// 实体序列化后用Base64编码以避免乱码
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Serialization needs UserInfoEntity to be Serializable; any IOException
						// here is only logged and no broadcast is sent, so readers must
						// Base64-decode and then deserialize "product".
						try {
							ObjectOutputStream oos = new ObjectOutputStream(baos);
							oos.writeObject(userInfoEntity);
							String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
							// 保存操作
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("product", productBase64);

							// 将appSecret存储到首选项
							edit.putString("appSecret", appSecret);

							// 将id保存到首选项
							edit.putString("id", String.valueOf(id));
							// commit writes synchronously before the broadcast, so a receiver that
							// reads "userInfo" on success already sees the new values.
							edit.commit();

							// 发送广播
							Intent intent = new Intent("com.example.jingying01.login");
							intent.putExtra("error", 0);
							sendBroadcast(intent);

						} catch (IOException e) {
							e.printStackTrace();

						}
					} else {
						Intent intent = new Intent("com.example.jingying01.login");
						intent.putExtra("error", 1);
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					// A malformed reply or a missing field is treated like a rejected login and
					// broadcasts error 1.
					e.printStackTrace();

					Intent intent = new Intent("com.example.jingying01.login");
					intent.putExtra("error", 1);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Transport failures carry no message, only error 1.
				Intent intent = new Intent("com.example.jingying01.login");
				intent.putExtra("error", 1);
				sendBroadcast(intent);
			}
		});

	}

}
