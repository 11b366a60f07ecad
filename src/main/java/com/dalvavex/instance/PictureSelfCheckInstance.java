package com.dalvavex.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dalvavex.activity.PictureActivity;
import com.dalvavex.bean.so.OFRect;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.util.BmpUtil;
import com.telderia.wangdai.R;

/**
 * 自拍：前置相机的帧里找到人脸即停止扫描，缓存该帧并通知界面进入下一步
 */
public class PictureSelfCheckInstance {
	private static PictureSelfCheckInstance mInstance = null;
	private final Context mContext;
	private Handler mHandler;
	private boolean mIsInit;
	private boolean mFound;
	private Bitmap mBmpCache;

	private PictureSelfCheckInstance(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PictureSelfCheckInstance getInstance() {
		return mInstance;
	}

	public static synchronized PictureSelfCheckInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PictureSelfCheckInstance(context);
		}
		return mInstance;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	public void Init() {
		mFound = false;
		mBmpCache = null;
		mIsInit = true;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void Release() {
		mIsInit = false;
	}

	public Bitmap getBmpCache() {
		return mBmpCache;
	}

	/** 检测一帧 NV21 预览数据 */
	public void checkFrame(byte[] nv21, int width, int height) {
		if (!mIsInit || mFound || mHandler == null) {
			return;
		}
		if (InvokeSoLib.getInstance().getFacePosSyc(nv21, width, height, new OFRect()) == 0) {
			mFound = true;
			// 前置相机的画面需转正
			mBmpCache = BmpUtil.getRotateBitmap(BmpUtil.Nv21ToBitmap(nv21, width, height), -90f, true);
			mHandler.obtainMessage(PictureActivity.PICTURE_STOP_SCAN, mContext.getString(R.string.picture_face_found)).sendToTarget();
			mHandler.sendEmptyMessage(PictureActivity.PICTURE_AUTO_SUCCESS);
		} else {
			mHandler.obtainMessage(PictureActivity.PICTURE_AUTO_FAIL, mContext.getString(R.string.picture_no_face)).sendToTarget();
		}
	}
}
