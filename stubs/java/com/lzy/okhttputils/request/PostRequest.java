// Stands in for lzy okhttputils (com.lzy.okhttputils.request.PostRequest): a small stand-in, not the library.
// Posts a form body through OkHttp; the callback runs on the main looper. No cache mode is set by the app,
// so nothing is cached and onCacheSuccess is never called.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequest {
	private final String url;
	private Object tag;
	private final FormBody.Builder form = new FormBody.Builder();

	public PostRequest(String url) {
		this.url = url;
	}

	public PostRequest tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public PostRequest cacheKey(String cacheKey) {
		return this;
	}

	public PostRequest params(String key, String value) {
		if (value != null) form.add(key, value);
		return this;
	}

	public void execute(final StringCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				main.post(new Runnable() {
					public void run() {
						if (!call.isCanceled()) callback.onError(call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				String body = null;
				IOException error = null;
				try {
					body = response.body().string();
				} catch (IOException e) {
					error = e;
				}
				final String s = body;
				final Exception e = error != null ? error
						: response.isSuccessful() ? null : new IllegalStateException("HTTP " + response.code());
				main.post(new Runnable() {
					public void run() {
						if (call.isCanceled()) return;
						if (e == null) callback.onSuccess(s, call, response);
						else callback.onError(call, response, e);
					}
				});
			}
		});
	}
}
