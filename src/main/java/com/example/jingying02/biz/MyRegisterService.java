/*
 * Registers an account by POSTing the phone, verification code and password from the UserEntity in
 * the "data" extra to the API's register call. The server's answer goes back to the UI as a
 * "com.example.jingying01.register" broadcast with int "error" and a "register_msg" string. That
 * string is the server's msg when its error field is "0" or "1", or a fixed retry-later message on
 * network failure. Other error values, and replies that cannot be parsed, send nothing.
 */
package com.example.jingying02.biz;

import android.app.IntentService;
import android.content.Intent;

import com.example.jingying02.entity.UserEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyRegisterService
 * @Description: 注册后台服务
 * 
 */
public class MyRegisterService extends IntentService {

	/**
	 * 后台发送状态状态码
	 */
	int statusecode = -1;

	public MyRegisterService() {
		super("MyRegisterService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// 从intent中获取用户输入的数据对象
		UserEntity userEntity = (UserEntity) intent.getSerializableExtra("data");

		// 获取后台XUtils Http
		HttpUtils httpUtils = new HttpUtils(5 * 1000);

		String url = "https://service.example/index.php?p=api";

		// 参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "register");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("phone", userEntity.getPhone());
		params.addBodyParameter("vcode", userEntity.getVcode());
		params.addBodyParameter("password", userEntity.getPassword());

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				// Only delegates to the superclass; progress is not shown.
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// 解析json字符串
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					String errorstr = json.getString("error");
					String msg = json.getString("msg");
					// Only the exact strings "0" and "1" are broadcast, so "error" is 0 or 1 and
					// "register_msg" holds the server's explanation.
					if ("0".equals(errorstr)) {

						int error = Integer.parseInt(errorstr);
						Intent intent = new Intent("com.example.jingying01.register");
						intent.putExtra("error", error);
						intent.putExtra("register_msg", msg);
						sendBroadcast(intent);

					} else if ("1".equals(errorstr)) {
						int error = Integer.parseInt(errorstr);
						
						//发送到界面显示
						Intent intent = new Intent("com.example.jingying01.register");
						intent.putExtra("error", error);
						intent.putExtra("register_msg", msg);
						sendBroadcast(intent);
					}
				} catch (JSONException e1) {
					// A malformed reply is only logged, and no broadcast reaches the UI.
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				
				// Marks the request as failed before reporting error 1 with a fixed retry-later
				// message.
				statusecode = 1;
				
				//发送到界面显示
				Intent intent = new Intent("com.example.jingying01.register");
				intent.putExtra("error", 1);
				intent.putExtra("register_msg", "网络好像出现问题了,请稍后重试");
				sendBroadcast(intent);
			}

		});

		// send returns as soon as the request is queued, so this runs without waiting for either
		// callback.
		statusecode = 0;
	}

}
