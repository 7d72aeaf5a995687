/*
 * Singleton that decodes an image file into a Bitmap, first reading only its size, then choosing a
 * power-of-two sample size before the real decode.
 */
package com.example.jingying02.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

//图片压缩（上传评价图片前使用）
public class ImageDisplayer {
	private static final int MAX_SIDE = 800;
	private static ImageDisplayer instance;

	private ImageDisplayer(Context context) {
	}

	public static ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 读取图片，scale为true时按2的倍数缩小到最长边不超过800像素
	 */
	public Bitmap compressImg(String srcPath, boolean scale) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		// The bounds-only decode returns no bitmap; non-positive sizes mean the file could not be
		// read.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("无法读取图片：" + srcPath);
		}
		opts.inSampleSize = 1;
		// Doubles while the longest side is still above 800: a 3000 px side gives 2, then 4, and
		// stops there since 3000/4 = 750.
		while (scale && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + srcPath);
		}
		return bitmap;
	}
}
