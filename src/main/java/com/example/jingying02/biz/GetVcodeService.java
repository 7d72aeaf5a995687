/*
 * Sends a verification-code request for the phone of the UserEntity in the "data" extra, with the
 * code's purpose taken from the "codetype" extra and sent as phoneType. The server's answer goes
 * back to the UI as a "com.example.jingying01.getcode" broadcast. It carries int "error" and a
 * "getvcode_msg" text, which is the server's msg on a reply or a fixed retry-later message when
 * the request fails. A reply whose error is not "0" or "1", or that cannot be parsed, produces no
 * broadcast.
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

public class GetVcodeService extends IntentService {

	/**
	 * 后台发送状态状态码
	 */
	int statusecode = -1;

	public GetVcodeService() {
		super("GetVcodeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		UserEntity user = (UserEntity) intent.getSerializableExtra("data");
		// getStringExtra returns null when the caller puts no "codetype", and that value is passed
		// on unchanged as phoneType.
		String codetype = intent.getStringExtra("codetype");

		// No timeout argument is given here, so the xUtils default applies instead of an explicit
		// millisecond value.
		HttpUtils httpUtils = new HttpUtils();

		String url = "https://service.example/index.php?p=api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "sendVcode");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("action", "sendVcode");
		String phoneNumber = user.getPhone();
		params.addBodyParameter("phone", phoneNumber);
		params.addBodyParameter("phoneType", codetype);
		params.addBodyParameter("is_ajax", "1");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Only delegates to the superclass; upload and download progress is not reported.
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					String errorstr = json.getString("error");
					String msg = json.getString("msg");
					int error;
					// Only the exact strings "0" and "1" lead to a broadcast, so the receiver sees
					// 0 for success or 1 for a failure reported by the server, each with its msg.
					if ("0".equals(errorstr)) {
						error = Integer.valueOf(errorstr);

						//发送到界面显示
						Intent intent = new Intent("com.example.jingying01.getcode");
						intent.putExtra("error", error);
						intent.putExtra("getvcode_msg", msg);
						sendBroadcast(intent);
					} else if ("1".equals(errorstr)) {
						error = Integer.valueOf(errorstr);
						
						//发送到界面显示
						Intent intent = new Intent("com.example.jingying01.getcode");
						intent.putExtra("error", error);
						intent.putExtra("getvcode_msg", msg);
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the UI receives nothing.
					e.printStackTrace();
				} 
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Network or HTTP failures are reported as error 1 with a fixed message asking the
				// user to retry later.
				statusecode = 1;
				//发送到界面显示
				Intent intent = new Intent("com.example.jingying01.getcode");
				intent.putExtra("error", 1);
				intent.putExtra("getvcode_msg", "网络好像出现问题了,请稍后重试");
				sendBroadcast(intent);
			}
		});

	}

}
