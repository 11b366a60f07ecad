/*
 * Runs a front-camera face check. Camera frames go to a preview callback, and a shared check-flow
 * singleton posts integer-coded messages to this activity's handler. The activity turns those
 * messages into hint text, action prompts, tip animations, sounds and a five-second repeat timer.
 * onResume opens the camera and initializes the sound and check-flow singletons, and onPause
 * releases them, so the check starts again after each resume. When a finish message carries 0, the
 * native library's face photos are converted to JPEG and written back, and a combined buffer is
 * returned Base64-encoded through the static Cordova callback. A failed check, the back button or
 * the back key return 1 instead.
 */
package com.dalvavex.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.bean.CollectInfoInstance;
import com.dalvavex.bean.EnumInstance;
import com.dalvavex.bean.so.NV21PhotoBufParam;
import com.dalvavex.bean.so.OFDataParam;
import com.dalvavex.instance.BodyCheckFlowInstance;
import com.dalvavex.instance.PictureBodyImpl;
import com.dalvavex.instance.PlaySoundInstance;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.util.App;
import com.dalvavex.util.Base64ImgUtil;
import com.dalvavex.util.BmpUtil;
import com.dalvavex.util.DisplayUtil;
import com.dalvavex.util.Log;
import com.dalvavex.util.MiniBitmap;
import com.dalvavex.view.CameraView;
import com.telderia.wangdai.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;

@SuppressLint("NewApi")
public class AuthActivity extends BaseActivity {
	private float mProHeight;
	private Camera.PreviewCallback mPreviewCallback;
	private CameraView mCameraView;
	private TextView mTxtOpAction;
	private TextView mTxthintMsg;
	private AnimationDrawable mTipAnim;
	private Timer mOperationTimer;
	private TimerTask mOperationTimerTask;
	private Button btnBack;
	/**
	 * Recycled and decoded again on every setParams call, which runs on each resume, so only one
	 * copy is held at a time.
	 */
	private Bitmap mBmpProgressBg;// 进度条

	private int mCurindexT;// 当前动作进度
	private int mScreenWidth;
	private int mScreenHeight;

	private ImageView mActionTip;
	/**
	 * Set in onPause from the player's state so that onResume restarts playback only if it was
	 * playing before the pause.
	 */
	private boolean bBeforePauseTickPlay = false;
	/**
	 * Read in pairs: runFrame index n alternates entries 2n and 2n+1, so valid indices are 0, 1
	 * and 2; for example, index 1 uses the third and fourth drawables.
	 */
	private int mImgIds[] = {
			R.drawable.icon_mouse_normal,
			R.drawable.icon_mouse_open,
			R.drawable.icon_mouse_normal,
			R.drawable.icon_up_head,
			R.drawable.icon_mouse_normal,
			R.drawable.icon_eyes_closed,
	};

	/**
	 * Static so the caller can set it before the activity starts; every exit path calls success on
	 * it, with 1 for cancel or failure and a Base64 string after a successful check.
	 */
	public static CallbackContext callbackContext = null;
	/**
	 * 判断界面有没有跳出后刷新
	 */
	private boolean isFrist = true;

	/**
	 * consumer回调
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		initView();
		// Creates the sound singleton with this context only when no instance exists yet.
		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}

		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A layout without the camera view cannot run the check, so the whole app exits.
		if (!initCameraView()) {
			App.ExitApp();
		}
		if (PlaySoundInstance.getInstance() != null) {
			if (!PlaySoundInstance.getInstance().IsInit()) {
				PlaySoundInstance.getInstance().Init();
			}
		}
		if (BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}
		if (BodyCheckFlowInstance.getInstance() != null) {
			// The handler and Init are applied on every resume because onPause releases the flow.
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			if (!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
		// Cancels a pending repeat so the timer thread does not post prompts while paused.
		stopOperaTimer();
	}

	private void initView() {
		mActionTip = (ImageView) findViewById(R.id.action_tip);
		mTxtOpAction = (TextView) findViewById(R.id.operation_msg);
		mTxthintMsg = (TextView) findViewById(R.id.hint_msg);
		btnBack = (Button) findViewById(R.id.btn_auth_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthActivity.callbackContext.success(1);
				AuthActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化相机视图
	 */
	private boolean initCameraView() {
		mCameraView = (CameraView) findViewById(R.id.SurfaceView1);
		if (mCameraView == null) {
			return false;
		} else {
			// 前置摄像头
			mCameraView.setFirstCameraId(1);
			mCameraView.setFullScreen(false);
			// A callback is installed only when the view has none, and the one PictureBodyImpl
			// instance is reused, so repeated resumes do not create extra callbacks.
			if (mCameraView.getPreviewCallback() == null) {
				if (mPreviewCallback == null) {
					mPreviewCallback = new PictureBodyImpl(this);
				}
				mCameraView.setPreviewCallback(mPreviewCallback);
			}
			setParams();
			return true;
		}
	}

	/**
	 * 设置预览界面尺寸和进度条尺寸
	 */
	private void setParams() {
		// Each dimension falls back on its own: with a collected width of 720 and a height of 0,
		// width stays 720 and height comes from the screen metrics.
		if (CollectInfoInstance.getInstance() != null) {
			if (CollectInfoInstance.getInstance().getsWidth() > 0) {
				mScreenWidth = CollectInfoInstance.getInstance().getsWidth();
			}
			if (CollectInfoInstance.getInstance().getsHeight() > 0) {
				mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
			}
		}
		if (mScreenWidth <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenWidth = point.x;
		}
		if (mScreenHeight <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenHeight = point.y;
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenHeight;
		mCameraView.setLayoutParams(lp);

		// setParams runs on every resume, so the previous bitmap is freed before a new one is
		// decoded.
		if (mBmpProgressBg != null) {
			mBmpProgressBg.recycle();
		}
		// Unscaled, as a decoded raw stream; decodeResource closes the stream.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		mBmpProgressBg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_progress_bar, options);
		// The field ends up holding whatever resizeBitmapY returns for the preview height.
		mBmpProgressBg = new MiniBitmap().resizeBitmapY(mBmpProgressBg, mScreenHeight);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}
		if (!mBmpProgressBg.isRecycled()) {
			mBmpProgressBg.recycle();
		}
	}

	private void OnMsg(Message msg) {
		// Every sender must put an Integer, or null, in obj; a null value makes each case do
		// nothing.
		Integer value = (Integer) msg.obj;
		switch (msg.what) {
		case 0: {
			if (value != null) {
				parseHintMsg(value);
			}
		}
			break;
		case 1: {
			if (value != null) {
				parseTargetOperationAction(value);
				// A positive action restarts a one-shot five-second timer that posts this same
				// what=1 message again, so the prompt, sound and animation repeat every five
				// seconds until something stops the timer; 0 only clears the text.
				if (value > 0) {
					stopOperaTimer();
					startOperaTimer(value);
				}
			}
		}
			break;
		case 3: {
			if (value != null) {
				// Values 0 and 1 stop the repeat timer; other values are ignored.
				if (value == 0 || value == 1) {
					stopOperaTimer();
				}
			}
		}
			break;
		case 5: {
			if (value != null) {
				parseTotalCount(value);
			}
		}
			break;
		case 8: {
			if (value != null) {
				Log.i("动作程度============"+ value);
			}
		}
			break;
		case 9: {
			if (value != null) {
				parseFinishBodyCheck(value);
				stopOperaTimer();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 解释提示语
	 */
	@SuppressLint("NewApi")
	private boolean parseHintMsg(int iReturn) {
		boolean bRet = false;
		// Negative codes return false and change nothing. Codes above 1 hide the tip image, and
		// codes 2, 5, 6 and 7 stop the repeat timer. Codes 4, 6 and 7 clear the action text and
		// show a hint, while every other code clears the hint. Code 6 fades the hint from alpha 1
		// to 0 over 400 ms and leaves it invisible, which is why codes 4 and 7 set full alpha
		// before showing their text.
		if (iReturn >= 0) {
			if (mTxthintMsg != null) {
				mTxthintMsg.setTextColor(getResources().getColor(R.color.desc_erro));
				if (iReturn > 1) {
					mActionTip.setVisibility(View.INVISIBLE);
				}
				if (iReturn == 2
						|| iReturn == 5
						|| iReturn == 6 || iReturn == 7) {
					stopOperaTimer();
				}

				if (iReturn != 4
						&& iReturn != 6
						&& iReturn != 7) {
					mTxthintMsg.setText("");
				} else {
					mTxtOpAction.setText("");
					if (iReturn == 4) {
						mTxthintMsg.setAlpha(EnumInstance.ALPHA_FULL);
						mTxthintMsg.setText(R.string.hint_msg_close_camera);
						BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
					}
					if (iReturn == 6) {
						mTxthintMsg.setText(R.string.hint_msg_nobody);
						ObjectAnimator oa = ObjectAnimator.ofFloat(mTxthintMsg, "alpha", 1, 0);
						oa.setDuration(400);
						oa.start();
					}
					if (iReturn == 7) {
						mTxthintMsg.setAlpha(EnumInstance.ALPHA_FULL);
						mTxthintMsg.setText(R.string.hint_msg_timeout);
					}
				}
				// Codes 2 and 3 only play a sound here; their hint text has already been cleared
				// above.
				if (iReturn == 2) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(1, 0);
				}
				if (iReturn == 3) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
				}
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * 解释操作动作
	 */
	private boolean parseTargetOperationAction(int iReturn) {
		boolean bRet = false;
		// Codes 0 to 7 each choose an action text. Codes 3, 5 and 6 also play a sound and start
		// the tip animation with index 1, 0 and 2. Codes above 7 only set the colour and still
		// return true.
		if (iReturn >= 0) {
			if (mTxtOpAction != null) {
				mTxtOpAction.setTextColor(getResources().getColor(R.color.desc_right));
				if (iReturn == 0) {
					mTxtOpAction.setText("");
				} else if (iReturn == 1) {
					mTxtOpAction.setText(R.string.operation_action_lefthead);
				} else if (iReturn == 2) {
					mTxtOpAction.setText(R.string.operation_action_righthead);
				} else if (iReturn == 3) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
					mTxtOpAction.setText(R.string.operation_action_uphead);
					mActionTip.setVisibility(View.VISIBLE);
					runFrame(mActionTip, 1);
				} else if (iReturn == 4) {
					mTxtOpAction.setText(R.string.operation_action_downhead);
				} else if (iReturn == 5) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
					mTxtOpAction.setText(R.string.operation_action_openmouth);
					mActionTip.setVisibility(View.VISIBLE);
					runFrame(mActionTip, 0);
				} else if (iReturn == 6) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
					mTxtOpAction.setText(R.string.operation_action_closeeye);
					mActionTip.setVisibility(View.VISIBLE);
					runFrame(mActionTip, 2);
				} else if (iReturn == 7) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(8, 0);
					mTxtOpAction.setText(R.string.operation_action_shakehead);
				}
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * 解释累计错误
	 */
	private boolean parseTotalCount(int iReturn) {
		boolean bRet = false;
		if (iReturn >= 0) {
			// Only code 3 shows the timeout text; other non-negative codes return true without
			// changing the view.
			if (iReturn == 3) {
				mTxtOpAction.setTextColor(getResources().getColor(R.color.desc_erro));
				mTxtOpAction.setText(R.string.hint_msg_timeout);
			}
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 完成身份验证
	 */
	private boolean parseFinishBodyCheck(int iReturn) {
		boolean bRet = false;
		// The check flow is released first; after that, the code records the result, then either
		// gathers photos and returns them or reports 1, and the activity finishes in both cases.
		if (iReturn >= 0) {
			if (BodyCheckFlowInstance.getInstance() != null) {
				BodyCheckFlowInstance.getInstance().Release();
			}
			mTipAnim = null;
			CollectInfoInstance collectInfo = CollectInfoInstance.getInstance();
			if (collectInfo != null) {
				if (iReturn == 0) {
					// 验证成功
					collectInfo.setBodySuccess(true);
				} else {
					// 验证失败
					collectInfo.setBodySuccess(false);
				}
			}

			// Order on success: read the photo count, convert and write back each photo by index,
			// pass the selfie buffer, then read the combined data buffer and return it
			// Base64-encoded.
			if (iReturn == 0) {

				int iTotalCount = 0;
				if (InvokeSoLib.getInstance() != null) {
					// call so 获取照片第一步:首先获取照片总数
					iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
					Log.i("最优人脸照片数量:" + iTotalCount);
				}

				// call so 获取照片第二步:循环获取照片数据
				for (int i = 0; i < iTotalCount; i++) {
					NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
					_getBestPhotoFromBottom(outImgParam, i);
				}

				if (collectInfo != null) {

					if (InvokeSoLib.getInstance() != null) {
						InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(collectInfo.getSelBuffer());// 设置自拍照片数据
					}
				}

				OFDataParam outParam = new OFDataParam();
				String strDataPhoto = _getBestPhotoFromBottom(outParam);
				callbackContext.success(strDataPhoto);
				finish();

			} else {
				callbackContext.success(1);
				finish();
			}
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 运行帧
	 */
	private void runFrame(View view, int index) {
		// Each call builds a new looping two-frame drawable at 300 ms per frame, which replaces
		// the previous background and becomes the only one referenced by mTipAnim.
		mTipAnim = new AnimationDrawable();

		mTipAnim.addFrame(getResources().getDrawable(mImgIds[index * 2]), 300);
		mTipAnim.addFrame(getResources().getDrawable(mImgIds[index * 2 + 1]), 300);
		mTipAnim.setOneShot(false);
		// 用AnimationDrawable设置image的背景。
		view.setBackgroundDrawable(mTipAnim);
		mTipAnim.start();

	}

	/**
	 * 操作动作定时检测
	 */
	private void startOperaTimer(final int oText) {
		// A java.util.TimerTask can be scheduled only once, so stopOperaTimer nulls both fields
		// and this method builds a new Timer and task; OnMsg always stops before it starts.
		if (mOperationTimer == null) {
			mOperationTimer = new Timer();
		}

		if (mOperationTimerTask == null) {
			mOperationTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = 1;
					m.obj = oText;
					mHandler.sendMessage(m);
				}
			};
		}

		if (mOperationTimer != null && mOperationTimerTask != null) {
			// Fires once after 5000 ms on the Timer thread, which is why run posts to mHandler
			// instead of changing views.
			mOperationTimer.schedule(mOperationTimerTask, 5000);
		}
	}

	/**
	 * 停止动作定时检测
	 */
	private void stopOperaTimer() {
		// Can be called when nothing is running. Cancelling the Timer drops its scheduled task and
		// ends its thread.
		if (mOperationTimer != null) {
			mOperationTimer.cancel();
			mOperationTimer = null;
		}

		if (mOperationTimerTask != null) {
			mOperationTimerTask.cancel();
			mOperationTimerTask = null;
		}
	}

	/**
	 * 底层获取照片
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {
		// Reads the NV21 frame for iIndex from the native library and compresses it to a full-size
		// JPEG at quality 100. It decodes that JPEG, rotates it by -90 degrees and re-encodes it,
		// then stores it back at the same index. The height test uses the frame before rotation: a
		// 640x480 frame has height 480 > 240, so it is scaled by 0.5 and comes out 240 wide and
		// 320 high. Returns false only when an exception is thrown.
		Bitmap mBMPTemp = null;
		ByteArrayOutputStream mOutStream = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				// call so 获取照片数据
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			if (outParam.FeatureBuf != null) {
				Log.i("照片size:" + outParam.FeatureBuf.length);
				mOutStream = new ByteArrayOutputStream();
				YuvImage mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight,
						null);
				
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());

				Matrix matrix = new Matrix();// 旋转相应的角度
				matrix.postRotate(-90);
				if(mBMPTemp.getHeight() > 240){
					float fValue = 240f / mBMPTemp.getHeight();
					matrix.postScale(fValue, fValue);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				Base64ImgUtil.GetImageStr(JpgBuffer);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(mOutStream!=null){
					mOutStream.close();
				}
				if(mBMPTemp!=null&&!mBMPTemp.isRecycled()){
					mBMPTemp.recycle();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the Base64 form of the combined native buffer, or null when the library is absent,
	 * the buffer is null or an exception is thrown.
	 */
	private String  _getBestPhotoFromBottom(OFDataParam outParam) {
		String temp = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				// call so 获取照片数据
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}
			if (outParam.DataBuf != null) {
				Log.i("总size:" + outParam.DataBuf.length);
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Treated like the on-screen back button: it reports 1 and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			callbackContext.success(1);
			finish();
			return false;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
