package com.dalvavex.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.telderia.wangdai.R;

/**
 * 设置页的标题栏，带返回按钮
 */
public class PreferenceHead extends Preference {
	private View.OnClickListener mBackListener;

	public PreferenceHead(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_head);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(R.id.btn_pref_back).setOnClickListener(mBackListener);
	}

	public void setOnBackButtonClickListener(View.OnClickListener listener) {
		mBackListener = listener;
	}
}
