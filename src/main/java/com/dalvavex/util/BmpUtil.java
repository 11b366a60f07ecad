package com.dalvavex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

	/** 位图压成 JPEG 字节 */
	public static byte[] Bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static Bitmap Bytes2Bitmap(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** NV21 帧转位图 */
	public static Bitmap Nv21ToBitmap(byte[] nv21, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
		return Bytes2Bitmap(out.toByteArray());
	}

	/** 旋转，isRecycle 为真时回收原图 */
	public static Bitmap getRotateBitmap(Bitmap bmp, float degrees, boolean isRecycle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return recycle(bmp, Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true), isRecycle);
	}

	/** 等比缩放到指定宽度，isRecycle 为真时回收原图 */
	public static Bitmap getScaleBitmap(Bitmap bmp, int width, boolean isRecycle) {
		int height = Math.round(bmp.getHeight() * (float) width / bmp.getWidth());
		return recycle(bmp, Bitmap.createScaledBitmap(bmp, width, height, true), isRecycle);
	}

	public static String bitmapToBase64(Bitmap bmp) {
		return bmp == null ? null : Base64ImgUtil.GetImageStr(Bitmap2Bytes(bmp));
	}

	private static Bitmap recycle(Bitmap src, Bitmap dst, boolean isRecycle) {
		if (isRecycle && src != dst) {
			src.recycle();
		}
		return dst;
	}
}
