package com.dalvavex.instance;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.telderia.wangdai.R;

/**
 * 提示音(SoundPool)与循环的滴答声(MediaPlayer)
 */
public class PlaySoundInstance {
	/** {声音编号, 资源}：编号即 PlaySoundChanged 的 5 张嘴、6 闭眼、7 抬头 */
	private static final int[][] SOUNDS = { { 5, R.raw.voice_open_mouth }, { 6, R.raw.voice_close_eyes },
			{ 7, R.raw.voice_raise_head } };
	private static PlaySoundInstance mInstance = null;
	private final Context mContext;
	private final SparseIntArray mSoundIds = new SparseIntArray();
	private SoundPool mSoundPool;
	private MediaPlayer mTickPlayer;
	private boolean mIsInit;

	private PlaySoundInstance(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PlaySoundInstance getInstance() {
		return mInstance;
	}

	public static synchronized PlaySoundInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PlaySoundInstance(context);
		}
		return mInstance;
	}

	public boolean IsInit() {
		return mIsInit;
	}

	@SuppressWarnings("deprecation")
	public void Init() {
		mSoundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
		for (int[] sound : SOUNDS) {
			mSoundIds.put(sound[0], mSoundPool.load(mContext, sound[1], 1));
		}
		// 失败时为 null，此时没有滴答声
		mTickPlayer = MediaPlayer.create(mContext, R.raw.tick);
		if (mTickPlayer != null) {
			mTickPlayer.setLooping(true);
		}
		mIsInit = true;
	}

	/** 播放编号为 iSound 的提示音，iLoop 为额外循环次数 */
	public void playSound(int iSound, int iLoop) {
		int id = mSoundIds.get(iSound);
		if (mIsInit && id != 0) {
			mSoundPool.play(id, 1f, 1f, 1, iLoop, 1f);
		}
	}

	public void startMediaPlay() {
		if (mTickPlayer != null) {
			mTickPlayer.start();
		}
	}

	public void pauseMediaPlay() {
		if (IsMediaPlaying()) {
			mTickPlayer.pause();
		}
	}

	public boolean IsMediaPlaying() {
		return mTickPlayer != null && mTickPlayer.isPlaying();
	}

	public void Release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (mTickPlayer != null) {
			mTickPlayer.release();
			mTickPlayer = null;
		}
		mSoundIds.clear();
		mIsInit = false;
	}
}
