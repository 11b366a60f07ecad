/*
 * Runs an ID card capture screen. If CollectInfoInstance already holds front-side bytes, onResume
 * shows that image and skips detector setup; otherwise init starts the preview and initialises the
 * native library and IdAutoCheckInstance, handing it mHandler. Handler messages 1 and 2 store the
 * captured frame as bytes and enable the next button, and message 1 also encodes the frame to
 * Base64 and starts a one-second timer that returns it through the static callbackContext and
 * closes the screen. A manual capture goes through takePicture to afterTakePicture, which checks
 * the detected region against CheckOfRect bounds. onPause stops the timer and releases the
 * detector, the camera and the cached bitmaps.
 */
package com.dalvavex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvavex.bean.CheckOfRect;
import com.dalvavex.bean.CollectInfoInstance;
import com.dalvavex.bean.EnumInstance;
import com.dalvavex.bean.so.OFRect;
import com.dalvavex.instance.AfterPictureCallBack;
import com.dalvavex.instance.IdAutoCheckInstance;
import com.dalvavex.instance.PictureBaseImpl;
import com.dalvavex.instance.PlaySoundInstance;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.util.App;
import com.dalvavex.util.BmpUtil;
import com.dalvavex.util.GrayBmpUtil;
import com.dalvavex.view.CameraView;
import com.dalvavex.view.MaskView;
import com.dalvavex.view.VerticalTextView;
import com.telderia.wangdai.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;

/**
 * 照相识别的Activity
 * 
 */
public class PictureUploadActivity extends BaseActivity implements
		AfterPictureCallBack {

	private Button mBtnTakePic = null;
	private MaskView mImgMask;
	private CameraView mCameraView = null;
	private VerticalTextView mShotPhotoResult = null;
	private Button mBtnNext = null;
	private ImageView mDrawId;
	private Button btnBack;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Receives 1 when the user goes back, or the Base64 image when the timer fires after an
	 * automatic capture.
	 */
	public static CallbackContext callbackContext = null;
	private PictureBaseImpl mPicPreCallBack;
	/**
	 * True when detector setup should run on resume; false while a stored front image is shown, in
	 * which case focus stops the preview and the capture button runs init later.
	 */
	private boolean mInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_upload);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(PlaySoundInstance.getInstance() != null){
			PlaySoundInstance.getInstance().Release();
		}
		
		// Drops the stored front-side bytes, so a later visit starts without a saved image.
		CollectInfoInstance.getInstance().setFrontId(null);
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (!initCameraView()) {// 初始化界面
			App.ExitApp();
		}
		// A stored front-side buffer means a capture already exists, for example when this screen
		// resumes after the next step; it is decoded, rotated 90 degrees and shown, and init is
		// skipped.
		if(CollectInfoInstance.getInstance() != null){
			byte [] frontId = CollectInfoInstance.getInstance().getFrontId();
			if(frontId != null){
				mInit = false;
				Bitmap idBmp = BmpUtil.Bytes2Bitmap(frontId);
				//二次旋转，显示图片
				idBmp = BmpUtil.getRotateBitmap(idBmp,90.0f,true);
				mDrawId = (ImageView)findViewById(R.id.drawIdImg);
				mDrawId.setImageBitmap(idBmp);
				mDrawId.setVisibility(View.VISIBLE);
			}	else{
				mInit = true;
			}
		}
		if(mInit)
			init(); // 进行初始化工作
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only while a stored image is shown is the running preview stopped when the window gains
		// focus.
		if (hasFocus && !mInit) {
			mCameraView.stopPreview(); // 先停止相机预览
		}
	}

	private void init() {
		// Passing false restarts the preview and dims the next button before the detector is set
		// up.
		_IsNextOperationAbled(false);
		if (InvokeSoLib.getInstance() != null) {// 初始化so库
			InvokeSoLib.getInstance().Init();
		}

		if (IdAutoCheckInstance.getInstance() == null) {
			IdAutoCheckInstance.getInstance(this);
		}
		// Init and setHandler run together only while IsInit is false, so mHandler is registered
		// again after each Release in onPause.
		if (IdAutoCheckInstance.getInstance() != null
				&& !IdAutoCheckInstance.getInstance().IsInit()) {
			IdAutoCheckInstance.getInstance().Init();
			IdAutoCheckInstance.getInstance().setHandler(mHandler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer is stopped first so its pending callback cannot fire after the screen pauses.
		stopTimer();
		if(IdAutoCheckInstance.getInstance() != null){
			IdAutoCheckInstance.getInstance().Release();
		}

		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
		if (mPicPreCallBack != null) {
			mPicPreCallBack.clearBmp();
		}
	}

	/**
	 * Base64 text of the last automatically captured frame; message 1 sets it and the timer task
	 * delivers it.
	 */
	private String base64Img = "";
	/**
	 * 自定义一个Handler来处理拍照动作传递过来的消息，不同的消息处理不同的结果
	 */
	@SuppressLint({ "HandlerLeak", "NewApi" })
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Automatic success: the cached frame is saved as bytes, encoded to Base64, then
			// recycled, and this order matters because both encodings read the bitmap.
			if (msg.what == 1) {

				mCameraView.stopPreview(); // 先停止相机预览
				//拍照成功之后，使得可以捕获前身份证的照片，因为前面点了拍照之后，会从IdAutoCheckInstance实例中获取帧画面。
				if(IdAutoCheckInstance.getInstance() != null){
					Bitmap idAutoPho = IdAutoCheckInstance.getInstance().getBmpCache();
					if(idAutoPho != null){
						// 生成结构字节流,全屏幕尺寸
						CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(idAutoPho));
					}
					base64Img = BmpUtil.bitmapToBase64(idAutoPho);
					if(idAutoPho != null){
						idAutoPho.recycle();
					}
				}
				//赋值完成后，先退出丢帧效果
				IdAutoCheckInstance.getInstance().exitThread();

				// Passing true enables the next and capture buttons without restarting the
				// preview.
				_IsNextOperationAbled(true);
				//通过返回可以进入回调方法
				startTimer();
				
			}
			// Stores the last cached frame and shows the unreadable-card hint when
			// isIdPicQualified is false; unlike message 1, it neither stops the preview nor starts
			// the timer.
			if (msg.what == 2) {
				if(IdAutoCheckInstance.getInstance() != null){
					//保存最后高清帧
					// 生成结构字节流,全屏幕尺寸
					CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(IdAutoCheckInstance.getInstance().getLastBmpCache()));
					if(!IdAutoCheckInstance.getInstance().isIdPicQualified()){
						mShotPhotoResult.setText("身份证不能识别");
						mShotPhotoResult.setVisibility(View.VISIBLE);
					}
					IdAutoCheckInstance.getInstance().exitThread();
				}
				_IsNextOperationAbled(true);
			}
			if(msg.what == 3){//自动对焦
				// Focus starts only when not already focusing and stops only when focusing, so
				// repeated messages have no extra effect.
				if(!mCameraView.isIsFocusing()){
					mCameraView.startFocus();
				}
			}
			if(msg.what == 4){//自动对焦结束
				if(mCameraView.isIsFocusing()){
					mCameraView.stopFocus();
				}
			}
		};
	};

	private void initView() {
		mBtnNext = (Button) findViewById(R.id.btn_next);

		mShotPhotoResult = (VerticalTextView) findViewById(R.id.shotPhotoResult);
		mBtnTakePic = (Button) findViewById(R.id.camera_btn);
		mBtnTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels a pending timed result first, so a retake is not cut short by the
				// earlier automatic success.
				stopTimer(); 
				if(mDrawId != null && mDrawId.getVisibility() == View.VISIBLE){
					mDrawId.setVisibility(View.GONE);
				}
				// Clickability serves as a guard against double presses; _IsNextOperationAbled
				// sets it back to true.
				if (mBtnTakePic.isClickable()) {
					mBtnTakePic.setClickable(false);
					//------自动拍照和可以预览的前提下------
					if (mCameraView.isPreviewing() &&
							IdAutoCheckInstance.getInstance().getLastBmpCache() != null) { // 如果还没有拍照，则进行拍照动作
						// mPicPreCallBack was built with this activity as its
						// AfterPictureCallBack, which is where afterTakePicture is reached.
						mCameraView.takePicture(mPicPreCallBack);
						// 获取最清晰帧的数据
						if(IdAutoCheckInstance.getInstance() != null){
							IdAutoCheckInstance.getInstance().isFinish(false); // 已经做完拍照处理
						}
						mCameraView.stopPreview();
					} else {
						// Retake path: init runs once if the stored-image path skipped it, the
						// preview restarts, and the detection thread starts only while previewing.
						if(!mInit){
							init();
							mInit = true;
						}
						_IsNextOperationAbled(false);
						if(mCameraView.isPreviewing()){
							IdAutoCheckInstance.getInstance().startThread();
						}
						mShotPhotoResult.setVisibility(View.INVISIBLE);
					}

				}
			}

		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {//下一步
			@Override
			public void onClick(View v) {
				// Opens the selfie screen without finishing this one, so this screen resumes when
				// that one closes.
				Intent intent = new Intent(getApplicationContext(),PictureActivity.class);
				startActivity(intent);
			}
		});
		btnBack = (Button) findViewById(R.id.btn_pic_back);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callbackContext.success(1);
				finish();
			}
			
		});
	}

	/**
	 * 获取相机预览
	 * 
	 * @return 是否成功
	 */
	public boolean initCameraView() {
		mCameraView = (CameraView) findViewById(R.id.SurfaceView1);// CameraView的配置；
		if (mCameraView == null) {
			return false;
		}

		mCameraView.setFirstCameraId(0);

		mCameraView.setFullScreen(true);
		mCameraView.setIsAutoFocus(true);
		// Created once and reused across resumes, and the view keeps any preview callback it
		// already has.
		if (mPicPreCallBack == null) {
			// 进行照相的动作
			mPicPreCallBack = new PictureBaseImpl(mCameraView, this);
		}

		if (mCameraView.getPreviewCallback() == null) {
			// 设置预览的回调
			mCameraView.setPreviewCallback(mPicPreCallBack);
		}

		mImgMask = (MaskView) findViewById(R.id.GreenSurface);
		mImgMask.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 是否能够进入下一操作
	 * 
	 * @param isAbled 是否启用
	 */
	@SuppressLint("NewApi")
	private void _IsNextOperationAbled(boolean isAbled) {
		// Both branches re-enable the capture button, and only the disabling branch restarts the
		// preview; setAlpha exists only from Honeycomb on, hence the version checks.
		if (mCameraView != null) {
			if (isAbled) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBtnNext.setAlpha(EnumInstance.ALPHA_FULL);
				}
				mBtnNext.setClickable(true);
			} else {
				mCameraView.startPreview(); // 再打开预览

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBtnNext.setAlpha(EnumInstance.ALPHA_HALF);
				}
				mBtnNext.setClickable(false);
			}
			mBtnTakePic.setClickable(true);
		}
	}

	@Override
	public void afterTakePicture() {
		/*
		 * 判断图像的质量
		 */
		_IsNextOperationAbled(true); // 按钮变为可点击
		// The frame is stored as front-side bytes before the quality check, so even a rejected
		// frame replaces the stored one.
		if (mPicPreCallBack != null) {
			if (mPicPreCallBack.getCurFrame() != null) {
				// 生成结构字节流
				CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(mPicPreCallBack.getCurFrame()));
				if (InvokeSoLib.getInstance() != null) {
					// 创建灰度图像对象,主要用于创建存储图像需要的内存
					GrayBmpUtil mGray = new GrayBmpUtil();
					mGray.PutImg(mPicPreCallBack.getCurFrame()); // 数据包含的图像
					OFRect ofRect = new OFRect();
					boolean isQualified = false;
					// getFacePosSyc fills ofRect for the grey copy of the frame, and a return of 0
					// is treated as a detected region.
					int facePosResult = InvokeSoLib
							.getInstance()
							.getFacePosSyc(mGray.getGrayImg(),
									mGray.getGrayWidth(), mGray.getGrayHeight(),
									ofRect);
					// 判断图像上脸的位置，返回成功的话，说明拍照成功
					if (facePosResult == 0) {

						CheckOfRect checkOfRect = new CheckOfRect(
								mGray.getGrayWidth(), mGray.getGrayHeight()); // 框的大小

						// The region must lie inside the CheckOfRect bounds built from the grey
						// image size; for example, with a top limit of 50, a region starting at
						// row 40 fails.
						if (ofRect.iTop < checkOfRect.getIdTop()
								|| ofRect.iRight > checkOfRect.getIdRight()
								|| ofRect.iLeft < checkOfRect.getIdleft()
								|| ofRect.iBottom > checkOfRect.getIdBottom()) {
							isQualified = false;
						} else {
							isQualified = true;
						}
					}
					if (facePosResult != 0 || !isQualified) {
						mShotPhotoResult.setText("身份证不能识别");
						mShotPhotoResult.setVisibility(View.VISIBLE);
					}
				}
				// The frame bitmaps are cleared after the check whether or not the card passed.
				mPicPreCallBack.clearBmp();
			}
		}
	}
	/**
	 * Fires once after 1000 ms on the Timer's own thread, sends base64Img and finishes the
	 * activity.
	 */
	private void startTimer(){
		if(mTimer == null)
			mTimer = new Timer();
		if(mTimerTask == null)
			mTimerTask = new TimerTask(){

				@Override
				public void run() {
					callbackContext.success(base64Img);	
					finish();
				}
				
			};
		if(mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000);
	}
	private void stopTimer(){
		// Both are set to null so startTimer builds new ones, because a cancelled Timer or
		// TimerTask cannot be scheduled again.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same as the back button: success(1) and finish; returning false means the key is not
		// passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			callbackContext.success(1);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
