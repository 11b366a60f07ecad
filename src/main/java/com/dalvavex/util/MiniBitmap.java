package com.dalvavex.util;

import android.graphics.Bitmap;

public class MiniBitmap {

	/** 等比缩放到指定高度 */
	public Bitmap resizeBitmap(Bitmap bmp, int height) {
		int width = Math.max(1, Math.round(bmp.getWidth() * (float) height / bmp.getHeight()));
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/** 只在竖直方向拉伸到指定高度 */
	public Bitmap resizeBitmapY(Bitmap bmp, int height) {
		return Bitmap.createScaledBitmap(bmp, bmp.getWidth(), height, true);
	}
}
