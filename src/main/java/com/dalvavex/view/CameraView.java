package com.dalvavex.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvavex.util.Log;

import java.io.IOException;

/**
 * 相机预览视图：表面建立时打开相机并预览，表面销毁时释放相机
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera = null;
	private int mCameraId = 0;
	private boolean mFullScreen;
	private boolean mAutoFocus;
	private boolean mPreviewing;
	private boolean mFocusing;
	private Camera.PreviewCallback mPreviewCallback;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** 要打开的相机：0 后置，1 前置 */
	public void setFirstCameraId(int id) {
		mCameraId = id;
	}

	/** 全屏时取最大的预览尺寸，否则取最小的 */
	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public void setIsAutoFocus(boolean autoFocus) {
		mAutoFocus = autoFocus;
	}

	public Camera.PreviewCallback getPreviewCallback() {
		return mPreviewCallback;
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mPreviewCallback = callback;
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	private void openCamera() {
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			Log.i("打开相机失败:" + e);
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = null;
		for (Camera.Size s : params.getSupportedPreviewSizes()) {
			if (size == null || (s.width * s.height > size.width * size.height) == mFullScreen) {
				size = s;
			}
		}
		params.setPreviewSize(size.width, size.height);
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(90);
	}

	public void startPreview() {
		if (mCamera == null) {
			openCamera();
		}
		if (mCamera != null && !mPreviewing) {
			try {
				mCamera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}

	public boolean isPreviewing() {
		return mPreviewing;
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mPreviewing = false;
		mFocusing = false;
	}

	/** 拍照，JPEG 数据交给 callback */
	public void takePicture(Camera.PictureCallback callback) {
		if (mCamera != null) {
			mCamera.takePicture(null, null, callback);
		}
	}

	public boolean isIsFocusing() {
		return mFocusing;
	}

	public void startFocus() {
		if (mCamera != null && mAutoFocus) {
			mFocusing = true;
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					mFocusing = false;
				}
			});
		}
	}

	public void stopFocus() {
		if (mCamera != null) {
			mCamera.cancelAutoFocus();
		}
		mFocusing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
