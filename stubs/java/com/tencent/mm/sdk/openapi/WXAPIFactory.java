// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): a small stand-in, not the library.
// There is no WeChat app to register with: the registration is logged and succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPIFactory", "registerApp " + id);
				return true;
			}
		};
	}
}
