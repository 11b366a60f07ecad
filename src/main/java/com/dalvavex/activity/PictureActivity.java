/*
 * Runs a selfie capture screen whose result comes back as messages to mHandler. onResume sizes the
 * preview and overlay bitmaps, attaches a preview callback to the camera view, and sets up the
 * native library and PictureSelfCheckInstance, handing mHandler to that singleton. A success
 * message shows a progress dialog, shrinks the cached frame, stores its bytes in
 * CollectInfoInstance and moves on to AuthActivity. A failure message shows the hint in the error
 * colour, and a stop message halts the preview and the scan line. onPause releases the singleton
 * and the camera, so each resume sets both up again, and back reports 1 through the static
 * callbackContext.
 */
package com.dalvavex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.bean.CollectInfoInstance;
import com.dalvavex.instance.PictureSelfCheckInstance;
import com.dalvavex.instance.PictureSelfImpl;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.util.App;
import com.dalvavex.util.BmpUtil;
import com.dalvavex.util.DisplayUtil;
import com.dalvavex.util.MiniBitmap;
import com.dalvavex.util.ToastShow;
import com.dalvavex.view.CameraView;
import com.dalvavex.view.CustomProgressDialog;
import com.dalvavex.view.ScanLineAnimation;
import com.telderia.wangdai.R;

import org.apache.cordova.CallbackContext;

/**
 * 活体识别的Activity
 *
 */
public class PictureActivity extends BaseActivity {
	/**
	 * mHandler switches on these what codes, and a message with any other code is ignored.
	 */
	public static final int PICTURE_AUTO_SUCCESS = 113;
	public static final int PICTURE_AUTO_FAIL = 114;
	public static final int PICTURE_STOP_SCAN = 115;
	
	/**
	 * Pixel sizes used for the preview and overlays; setParams takes them from CollectInfoInstance
	 * when positive, otherwise from the screen metrics.
	 */
	private int mScreenWidth; // 保存窗口宽度  
	private int mScreenHeight; // 保存窗口高度
	private ImageView mFaceFrame;
	private ImageView mScanLine;
	private TextView mTxtHint;
	private CameraView mCameraView = null;
	private Button btnBack;
	/**
	 * Static and assigned outside this class; both back paths call success(1) on it, so it has to
	 * be set before the user can go back.
	 */
	public static CallbackContext callbackContext = null;
	private ScanLineAnimation mLineAnimation;
	//处于不同的状态，我们改变背景的状态
	private Bitmap mBmpFaceBg;
	/**
	 * Resized bitmaps created in setParams on each resume and recycled in onDestroy.
	 */
	private Bitmap mBmpScanLine;
	/**
	 * Built once and kept across resumes, so every resume attaches the same PictureSelfImpl
	 * instead of a new one.
	 */
	private Camera.PreviewCallback mPreviewCallback;
	private CustomProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns false only when the layout lacks SurfaceView1, and then the whole app exits.
		if (!initCameraView()) {// 初始化界面
			App.ExitApp();
		}
		if(InvokeSoLib.getInstance() != null){//初始化so库
			InvokeSoLib.getInstance().Init();
		}
		// The overload taking this activity creates the singleton, and it is called only when the
		// plain lookup returns null.
		if(PictureSelfCheckInstance.getInstance() == null){
			PictureSelfCheckInstance.getInstance(this);//初始化自拍相关单例对象
		}
		// Init and setHandler run together and only while IsInit is false, so mHandler is
		// registered each time the singleton is initialised again after Release.
		if(PictureSelfCheckInstance.getInstance() != null && !PictureSelfCheckInstance.getInstance().IsInit()){
			PictureSelfCheckInstance.getInstance().Init();//初始化自拍
			PictureSelfCheckInstance.getInstance().setHandler(mHandler);
		}
		// Clears the hint from an earlier attempt and closes a progress dialog that may still be
		// open.
		mTxtHint.setText("");
		_stopDialog();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(PictureSelfCheckInstance.getInstance() != null){
			PictureSelfCheckInstance.getInstance().Release();//释放句柄
		}
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		_stopDialog();
	}
	@SuppressLint("HandlerLeak")
	private void initView() {
		mFaceFrame = (ImageView)findViewById(R.id.face_frame);
		mTxtHint = (TextView)findViewById(R.id.hint_msg);
		btnBack = (Button) findViewById(R.id.btn_auth_back);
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
	private boolean initCameraView() {
		// mScanLine is looked up before setParams, which assigns its bitmap, and before the
		// animation is built on it.
		mCameraView = (CameraView) findViewById(R.id.SurfaceView1);
		mScanLine= (ImageView) findViewById(R.id.scanline);
		if (mCameraView == null) {
			return false;
		}
		setParams();
		mCameraView.setFirstCameraId(1);

		mCameraView.setFullScreen(false);
		// A callback is attached only when the view has none, so a callback already on the view is
		// kept.
		if (mCameraView.getPreviewCallback() == null) {
			// 进行照相的动作
			if(mPreviewCallback == null){
				mPreviewCallback = new PictureSelfImpl(this,mCameraView);
			}
			mCameraView.setPreviewCallback(mPreviewCallback);
		}
		mScanLine.setVisibility(View.VISIBLE);
		mLineAnimation = new ScanLineAnimation(mScanLine, 1200);
		_setLineViewState(true);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * 初始化预览框和人脸框的尺寸及图片
	 */
	private void setParams() {
		// Each dimension falls back to the screen separately; for example, a stored width of 720
		// with a stored height of 0 gives 720 by the screen height.
		if (CollectInfoInstance.getInstance() != null) {
			if (CollectInfoInstance.getInstance().getsWidth() > 0) {
				mScreenWidth = CollectInfoInstance.getInstance().getsWidth();
			}

			if (CollectInfoInstance.getInstance().getsHeight() > 0) {
				mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
			}
		}

		// The fields keep their values across resumes, so this fallback runs only while a
		// dimension is still 0 or negative.
		if (mScreenWidth <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenWidth = point.x;
			
		}

		if (mScreenHeight <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenHeight = point.y;
			
		}
		
		// The cast requires the camera view's parent to be a FrameLayout; its size is forced to
		// the chosen width and height.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraView
				.getLayoutParams();
		lp.height = mScreenHeight;
		lp.width = mScreenWidth;

		mCameraView.setLayoutParams(lp);
		ViewGroup.LayoutParams lp2 = mFaceFrame.getLayoutParams();
		lp2.width =  mScreenWidth;
		mFaceFrame.setLayoutParams(lp2);
		mBmpFaceBg = BitmapFactory.decodeResource(getResources(), R.drawable.face_frame);
		// Both overlay bitmaps are resized against mScreenHeight, not the width.
		mBmpFaceBg= new MiniBitmap().resizeBitmap(mBmpFaceBg, mScreenHeight);
		mFaceFrame.setImageBitmap(mBmpFaceBg);
		
		mBmpScanLine = BitmapFactory.decodeResource(getResources(), R.drawable.scanline3);
		mBmpScanLine= new MiniBitmap().resizeBitmap(mBmpScanLine, mScreenHeight);
		mScanLine.setImageBitmap(mBmpScanLine);
	}
	/**
	 * 拍摄照片下一步操作
	 * 
	 * @return
	 */
	private boolean _OnNextOperation() {
		// Returns false only when no frame is cached, after showing a toast; in every other case,
		// including a null camera view, it returns true.
		if (mCameraView != null) {
			Bitmap sCurFrame = PictureSelfCheckInstance.getInstance().getBmpCache();
			if(sCurFrame == null){
				new ToastShow(this).show(getResources().getString(R.string.picture_none));
				return false;
			}
			//做一次缩放
			sCurFrame = BmpUtil.getScaleBitmap(sCurFrame, 320, false);
			Intent intent = new Intent();

			// The bytes are taken from the scaled frame before it is recycled below, because
			// recycling first would leave nothing to encode.
			if (CollectInfoInstance.getInstance() != null) {
				// 生成结构字节流
				CollectInfoInstance.getInstance().setSelBuffer(
						BmpUtil.Bitmap2Bytes(sCurFrame));
			}
			if(!sCurFrame.isRecycled()){
				sCurFrame.recycle();
			}
			intent.setClass(this, AuthActivity.class);
			startActivity(intent);
			// Finishing here removes this screen from the back stack, so going back from
			// AuthActivity does not return to it.
			finish();
		}
		return true;
	}

	/**
	 * 处理动画播放
	 * @param isStart 是否开启绘制动画
	 */
	private void _setLineViewState(boolean isStart) {

		// Stopping hides the view and the animation; starting only restarts the animation and
		// relies on initCameraView having made the view visible.
		if (!isStart) {
			if (mScanLine != null) {
				mScanLine.setVisibility(View.INVISIBLE);
				mLineAnimation.stopAnimation();
			}
		} else {
			if (mScanLine != null) {
				mLineAnimation.startAnimation();
			}
		}

	}
	/**
	 * 自定义一个Handler来处理拍照动作传递过来的消息，不同的消息处理不同的结果
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// The dialog stays up after the switch to AuthActivity until onStop dismisses it.
			case PICTURE_AUTO_SUCCESS:
			{
				_startDialog();
				_OnNextOperation();
			}
			break;
			// The hint text comes from msg.obj; String.valueOf turns a null obj into the word
			// null.
			case PICTURE_AUTO_FAIL:{
				mTxtHint.setTextColor(getResources().getColor(R.color.desc_erro));
				mTxtHint.setText(String.valueOf(msg.obj));
				
			}
			break;
			case PICTURE_STOP_SCAN:{
				if (mCameraView != null) {
					mCameraView.stopPreview();
				}
				mTxtHint.setTextColor(getResources().getColor(R.color.desc_right));
				mTxtHint.setText(String.valueOf(msg.obj));
				_setLineViewState(false);
			}
			break;
			}
		};
	};
	private void _startDialog() {
		
		// Each call makes a new dialog and overwrites the field, so _stopDialog can only dismiss
		// the most recent one.
		mProgressDialog  = new CustomProgressDialog(this,false);
		mProgressDialog .setMessage(R.string.label_loading_txt2);
		mProgressDialog .showDialog();
	}
	private void _stopDialog() {
		
		if(mProgressDialog != null){
			mProgressDialog .dismissDialog();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(!mBmpFaceBg.isRecycled()){
			mBmpFaceBg.recycle();
		}
		
		if(!mBmpScanLine.isRecycled()){
			mBmpScanLine.recycle();
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same result as the back button: success(1) and finish; returning false means the key is
		// not passed on.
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
