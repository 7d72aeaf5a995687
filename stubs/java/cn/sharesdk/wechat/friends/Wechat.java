// Stands in for ShareSDK 2.x (cn.sharesdk.wechat.friends.Wechat): a small stand-in, not the library.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	@Override
	protected String[] demoAccount() {
		return new String[] { "wx-openid-1", "微信用户", "wx-token-1", "", "m" };
	}
}
