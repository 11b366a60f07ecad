package com.dalvavex.instance;

import android.app.Activity;
import android.hardware.Camera;

import com.dalvavex.view.CameraView;

/**
 * 自拍界面的预览回调：预览中的帧交给 PictureSelfCheckInstance
 */
public class PictureSelfImpl implements Camera.PreviewCallback {
	private final Activity mActivity;
	private final CameraView mCameraView;

	public PictureSelfImpl(Activity activity, CameraView cameraView) {
		mActivity = activity;
		mCameraView = cameraView;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCameraView.isPreviewing()) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			PictureSelfCheckInstance.getInstance(mActivity).checkFrame(data, size.width, size.height);
		}
	}
}
