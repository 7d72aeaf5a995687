// Stands in for ShareSDK 2.x (cn.sharesdk.framework.PlatformDb): a small stand-in, not the library.
// The signed-in account of one platform, kept in the app's SharedPreferences as the SDK keeps it on the device.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
	final SharedPreferences prefs;

	PlatformDb(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public String getUserGender() {
		return prefs.getString("gender", null);
	}

	public String getUserIcon() {
		return prefs.getString("icon", null);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}
}
