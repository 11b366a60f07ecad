package com.dalvavex.instance;

import android.content.Context;
import android.hardware.Camera;

/**
 * 活体检测界面的预览回调：帧交给 BodyCheckFlowInstance
 */
public class PictureBodyImpl implements Camera.PreviewCallback {
	private final Context mContext;

	public PictureBodyImpl(Context context) {
		mContext = context;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BodyCheckFlowInstance.getInstance(mContext).putFrame(data, size.width, size.height);
	}
}
