// Stands in for the update library (com.maiml.updatelibrary.utils.UpdateAppManager): a small stand-in, not the
// library. Nothing is downloaded: the request is shown in a Toast and logged.
package com.maiml.updatelibrary.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UpdateAppManager {
	public static void downloadApk(Context context, String url, String title, String appName) {
		Log.i("UpdateAppManager", "download " + appName + " from " + url);
		Toast.makeText(context, "开始下载" + title, Toast.LENGTH_SHORT).show();
	}
}
