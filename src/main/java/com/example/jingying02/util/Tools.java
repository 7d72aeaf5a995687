/*
 * Holds at most one progress dialog in a static field; showing a new one dismisses the previous
 * one, and closing with none shown does nothing.
 */
package com.example.jingying02.util;

import android.app.ProgressDialog;
import android.content.Context;

//进度对话框
public class Tools {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String message) {
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
