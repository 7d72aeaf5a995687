// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): a small stand-in, not the library.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
