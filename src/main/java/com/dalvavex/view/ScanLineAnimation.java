package com.dalvavex.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 扫描线上下往复移动
 */
public class ScanLineAnimation {
	private final ImageView mView;
	private final TranslateAnimation mAnimation;

	public ScanLineAnimation(ImageView view, int duration) {
		mView = view;
		mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(duration);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
	}

	public void startAnimation() {
		mView.startAnimation(mAnimation);
	}

	public void stopAnimation() {
		mView.clearAnimation();
	}
}
