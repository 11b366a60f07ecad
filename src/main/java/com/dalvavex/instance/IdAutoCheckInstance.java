package com.dalvavex.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dalvavex.bean.CheckOfRect;
import com.dalvavex.bean.so.OFRect;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.util.BmpUtil;

/**
 * 身份证自动拍照：检测线程取后置相机的最新帧，先对焦(消息 3/4)，
 * 卡上人脸落在 CheckOfRect 的范围内即成功(消息 1)，检测 MAX_CHECK 帧仍不合格则放弃(消息 2)
 */
public class IdAutoCheckInstance {
	private static final long FOCUS_TIME = 500; // 对焦等待(毫秒)
	private static final int MAX_CHECK = 20; // 放弃前最多检测的帧数
	private static IdAutoCheckInstance mInstance = null;
	private Handler mHandler;
	private boolean mIsInit;
	private volatile boolean mQualified;
	private volatile boolean mCheck;
	private Thread mThread;
	private byte[] mFrame;
	private int mWidth;
	private int mHeight;
	private volatile Bitmap mBmpCache;
	private volatile Bitmap mLastBmpCache;

	public static IdAutoCheckInstance getInstance() {
		return mInstance;
	}

	public static synchronized IdAutoCheckInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IdAutoCheckInstance();
		}
		return mInstance;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	public void Init() {
		mIsInit = true;
		startThread();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void Release() {
		exitThread();
		mIsInit = false;
	}

	/** 合格的帧 */
	public Bitmap getBmpCache() {
		return mBmpCache;
	}

	/** 最后检测的一帧 */
	public Bitmap getLastBmpCache() {
		return mLastBmpCache;
	}

	public boolean isIdPicQualified() {
		return mQualified;
	}

	/** 是否继续接收帧：手动拍照后传 false */
	public void isFinish(boolean isCheck) {
		mCheck = isCheck;
	}

	public synchronized void startThread() {
		mCheck = true;
		mQualified = false;
		mFrame = null;
		mBmpCache = null;
		mLastBmpCache = null;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		});
		mThread.start();
	}

	public synchronized void exitThread() {
		mThread = null;
		mCheck = false;
		notifyAll();
	}

	public synchronized void putFrame(byte[] nv21, int width, int height) {
		if (mCheck) {
			mFrame = nv21.clone();
			mWidth = width;
			mHeight = height;
			notifyAll();
		}
	}

	private synchronized byte[] takeFrame(Thread me) throws InterruptedException {
		while (mThread == me && mFrame == null) {
			wait();
		}
		byte[] frame = mThread == me ? mFrame : null;
		mFrame = null;
		return frame;
	}

	private void check() {
		Thread me = Thread.currentThread();
		try {
			if (takeFrame(me) == null) {
				return;
			}
			send(me, 3);
			Thread.sleep(FOCUS_TIME);
			send(me, 4);
			for (int i = 0; i < MAX_CHECK; i++) {
				byte[] frame = takeFrame(me);
				if (frame == null) {
					return;
				}
				int w = mWidth, h = mHeight;
				mLastBmpCache = BmpUtil.Nv21ToBitmap(frame, w, h);
				OFRect rect = new OFRect();
				CheckOfRect bounds = new CheckOfRect(w, h);
				if (InvokeSoLib.getInstance().getFacePosSyc(frame, w, h, rect) == 0
						&& rect.iTop >= bounds.getIdTop() && rect.iRight <= bounds.getIdRight()
						&& rect.iLeft >= bounds.getIdleft() && rect.iBottom <= bounds.getIdBottom()) {
					mQualified = true;
					mBmpCache = mLastBmpCache;
					send(me, 1);
					return;
				}
			}
			send(me, 2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void send(Thread me, int what) {
		Handler handler = mHandler;
		if (handler != null && mThread == me) {
			handler.sendEmptyMessage(what);
		}
	}
}
