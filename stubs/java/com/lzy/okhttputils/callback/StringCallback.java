// Stands in for lzy okhttputils (com.lzy.okhttputils.callback.StringCallback): a small stand-in, not the library.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {
	public abstract void onSuccess(String s, Call call, Response response);

	public void onCacheSuccess(String s, Call call) {
	}

	public void onError(Call call, Response response, Exception e) {
	}
}
