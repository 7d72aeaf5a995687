// Stands in for ShareSDK 2.x (cn.sharesdk.tencent.qq.QQ): a small stand-in, not the library.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QQ";
	}

	@Override
	protected String[] demoAccount() {
		return new String[] { "qq-openid-1", "QQ用户", "qq-token-1", "", "m" };
	}
}
