package com.dalvavex.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalvavex.szt.util.InvokeSoLib;
import com.telderia.wangdai.R;

/**
 * 活体检测流程。发给界面的消息：1 要做的动作，3 动作完成(1)或失败(0)，0 提示(6 无人，7 超时)，
 * 5 累计失败次数，9 结束(0 成功，否则失败次数)
 */
public class BodyCheckFlowInstance {
	/** 依次要做的动作：5 张嘴、3 抬头、6 闭眼 */
	private static final int[] ACTIONS = { 5, 3, 6 };
	private static final long ACTION_TIMEOUT = 8000; // 单个动作的时限(毫秒)
	private static final int MAX_FAIL = 3; // 累计失败这么多次即结束
	private static BodyCheckFlowInstance mInstance = null;
	private final Context mContext;
	private final Handler mTimer = new Handler(Looper.getMainLooper());
	private Handler mHandler;
	private boolean mIsInit;
	private boolean mNobody;
	private int mIndex;
	private int mFail;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			mFail++;
			send(3, 0);
			send(0, 7);
			send(5, mFail);
			if (mFail >= MAX_FAIL) {
				finish(mFail);
			} else {
				startAction();
			}
		}
	};

	private BodyCheckFlowInstance(Context context) {
		mContext = context.getApplicationContext();
	}

	public static BodyCheckFlowInstance getInstance() {
		return mInstance;
	}

	public static synchronized BodyCheckFlowInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BodyCheckFlowInstance(context);
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	/** 读取设置(最优照片数量、滴答声)并从第一个动作开始 */
	public void Init() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		InvokeSoLib.getInstance().setBestPhotoNum(Integer.parseInt(sp.getString(
				mContext.getString(R.string.bestphoto_count_key), mContext.getString(R.string.bestphoto_count_default))));
		if ("1".equals(sp.getString(mContext.getString(R.string.is_open_tick_key),
				mContext.getString(R.string.is_open_tick_default))) && PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}
		mIndex = 0;
		mFail = 0;
		mNobody = false;
		mIsInit = true;
		startAction();
	}

	public void Release() {
		mTimer.removeCallbacks(mTimeout);
		mIsInit = false;
	}

	public void PlaySoundChanged(int iSound, int iLoop) {
		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().playSound(iSound, iLoop);
		}
	}

	/** 检测一帧 NV21 预览数据 */
	public void putFrame(byte[] nv21, int width, int height) {
		if (!mIsInit) {
			return;
		}
		int result = InvokeSoLib.getInstance().checkBodyFrame(nv21, width, height);
		if (result < 0) {
			if (!mNobody) {
				mNobody = true;
				send(0, 6);
			}
			return;
		}
		if (mNobody) {
			mNobody = false;
			send(1, ACTIONS[mIndex]);
		}
		if (result == 1) {
			send(3, 1);
			if (++mIndex < ACTIONS.length) {
				startAction();
			} else {
				finish(0);
			}
		}
	}

	private void startAction() {
		InvokeSoLib.getInstance().startBodyCheck();
		send(1, ACTIONS[mIndex]);
		mTimer.removeCallbacks(mTimeout);
		mTimer.postDelayed(mTimeout, ACTION_TIMEOUT);
	}

	private void finish(int code) {
		Release();
		send(9, code);
	}

	private void send(int what, int value) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, value).sendToTarget();
		}
	}
}
