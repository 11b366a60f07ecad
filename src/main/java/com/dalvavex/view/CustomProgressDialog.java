package com.dalvavex.view;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
