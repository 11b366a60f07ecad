package com.dalvavex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {
	private final Context mContext;

	public ToastShow(Context context) {
		mContext = context;
	}

	public void show(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
