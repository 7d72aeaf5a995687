// Stands in for ShareSDK 2.x (cn.sharesdk.framework.Platform): a small stand-in, not the library.
// There is no QQ/WeChat to sign in with. showUser answers on the main looper with the account configured by the
// system properties sharesdk.<name>.userId/.userName/.token/.icon/.gender (defaults: a fixed demo account per
// platform).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context.getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE));
	}

	public abstract String getName();

	/** The demo account used when no system property names one: {userId, userName, token, icon, gender}. */
	protected abstract String[] demoAccount();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.prefs.getBoolean("valid", false);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the platform's own app; this stand-in has none to use either way. */
	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		db.prefs.edit().putBoolean("valid", true).commit();
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				String[] keys = { "userId", "userName", "token", "icon", "gender" }, demo = demoAccount();
				HashMap<String, Object> res = new HashMap<String, Object>();
				SharedPreferences.Editor e = db.prefs.edit().putBoolean("valid", true);
				for (int i = 0; i < keys.length; i++) {
					String v = System.getProperty("sharesdk." + getName() + "." + keys[i], demo[i]);
					e.putString(keys[i], v);
					res.put(keys[i], v);
				}
				e.commit();
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
