package com.dalvavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排显示的文字(旋转 90 度)，与横放的身份证同向
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRotation(90);
	}
}
