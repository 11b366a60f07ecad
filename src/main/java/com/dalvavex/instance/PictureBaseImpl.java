package com.dalvavex.instance;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dalvavex.util.BmpUtil;
import com.dalvavex.view.CameraView;

/**
 * 身份证界面：预览帧交给 IdAutoCheckInstance；拍照得到的 JPEG 成为当前帧并回调 afterTakePicture
 */
public class PictureBaseImpl implements Camera.PreviewCallback, Camera.PictureCallback {
	private final CameraView mCameraView;
	private final AfterPictureCallBack mCallBack;
	private Bitmap mCurFrame;

	public PictureBaseImpl(CameraView cameraView, AfterPictureCallBack callBack) {
		mCameraView = cameraView;
		mCallBack = callBack;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCameraView.isPreviewing() && IdAutoCheckInstance.getInstance() != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			IdAutoCheckInstance.getInstance().putFrame(data, size.width, size.height);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		clearBmp();
		mCurFrame = BmpUtil.Bytes2Bitmap(data);
		mCallBack.afterTakePicture();
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void clearBmp() {
		if (mCurFrame != null) {
			mCurFrame.recycle();
			mCurFrame = null;
		}
	}
}
