package com.dalvavex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalvavex.bean.CollectInfoInstance;

/**
 * 采集界面的基类：界面开始时创建本次采集的信息单例
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectInfoInstance.getInstance(this);
	}
}
