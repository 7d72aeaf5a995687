// Stands in for xUtils 2 (com.lidroid.xutils.HttpUtils): a small stand-in, not the library.
// Sends the request through OkHttp and reports back on the main looper, as xUtils does.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
	private static final OkHttpClient BASE = new OkHttpClient();
	private final OkHttpClient client;

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		client = BASE.newBuilder().connectTimeout(connTimeout, TimeUnit.MILLISECONDS).build();
	}

	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		FormBody.Builder fb = new FormBody.Builder();
		for (String[] p : params.getBodyParams()) fb.add(p[0], p[1]);
		// The method argument is ignored and every request goes out as a POST with a form body,
		// unlike xUtils, which sends with the method passed in; onLoading is never called here,
		// while xUtils reports progress through it.
		client.newCall(new Request.Builder().url(url).post(fb.build()).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(callBack, new HttpException(e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					final String body = response.body().string();
					if (response.code() >= 300) {
						fail(callBack, new HttpException(response.code() + " " + response.message()));
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(e));
				} finally {
					response.close();
				}
			}
		});
	}

	private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
