// Stands in for StatusBarUtil (com.jaeger.library.StatusBarUtil): a small stand-in, not the library.
package com.jaeger.library;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {
	/** Lets the content draw under a translucent status bar. */
	public static void setTranslucent(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
