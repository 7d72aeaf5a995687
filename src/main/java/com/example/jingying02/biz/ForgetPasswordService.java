/*
 * Requests a password-reset verification code for the phone number of the UserEntity passed in the
 * "data" extra, and reports the outcome to the UI. The request is a POST to the API's sendVcode
 * action with phoneType "resetPass". It is sent asynchronously through xUtils HttpUtils, so the
 * callback, not onHandleIntent, sends a "com.example.jingying01.getcode" broadcast whose int extra
 * "error" is 0 or 1.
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
* @ClassName: ForgetPasswordService 
* @Description: 找回密码服务
*
 */
public class ForgetPasswordService extends IntentService {

	/**
	 * 后台发送状态状态码
	 */
	int statusecode = -1;

	public ForgetPasswordService() {
		super("ForgetPasswordService");
	}

	/**
	 * 服务异步线程执行的方法
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// The caller must supply a UserEntity under "data"; only its phone is sent, and a missing
		// entity would fail at getPhone().
		UserEntity user = (UserEntity) intent.getSerializableExtra("data");

		// The constructor argument is a timeout in milliseconds, so 3 * 1000 gives 3 seconds.
		HttpUtils httpUtils = new HttpUtils(3 * 1000);

		String url = "https://service.example/index.php?p=api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "sendVcode");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("action", "sendVcode");
		String phoneNumber = user.getPhone();
		params.addBodyParameter("phone", phoneNumber);
		params.addBodyParameter("phoneType", "resetPass");
		params.addBodyParameter("is_ajax", "1");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Starts at 1, so a reply whose "error" is neither "0" nor "1" (for example "2")
				// or that fails to parse is broadcast as a failure.
				int error = 1;
				String result = responseInfo.result;
				// The finally block broadcasts whether or not parsing succeeds, so every HTTP
				// success reaches the UI.
				try {
					JSONObject json = new JSONObject(result);
					String errorstr = json.getString("error");
					String msg = json.getString("msg");
					if ("0".equals(errorstr)) {
						error = Integer.parseInt(errorstr);
					} else if ("1".equals(errorstr)) {
						error = Integer.parseInt(errorstr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// 发送到界面显示
					Intent intent = new Intent("com.example.jingying01.getcode");
					intent.putExtra("error", error);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				statusecode = 1;
				// 发送到界面显示
				Intent intent = new Intent("com.example.jingying01.getcode");
				intent.putExtra("error", 1);
				sendBroadcast(intent);
			}
		});
		// send only schedules the request, so this assignment runs without waiting for the reply.
		statusecode = 0;
	}

}
