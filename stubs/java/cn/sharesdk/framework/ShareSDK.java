// Stands in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK): a small stand-in, not the library.
// There is no SDK to start or stop; the platforms work without it.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
