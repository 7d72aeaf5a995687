// Stands in for lzy okhttputils (com.lzy.okhttputils.OkHttpUtils): a small stand-in, not the library.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static final OkHttpUtils INSTANCE = new OkHttpUtils();
	private final OkHttpClient client = new OkHttpClient();

	public static OkHttpUtils getInstance() {
		return INSTANCE;
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/** Cancels the queued and running calls whose request carries this tag. */
	public void cancelTag(Object tag) {
		for (Call call : client.dispatcher().queuedCalls())
			if (tag.equals(call.request().tag())) call.cancel();
		for (Call call : client.dispatcher().runningCalls())
			if (tag.equals(call.request().tag())) call.cancel();
	}
}
