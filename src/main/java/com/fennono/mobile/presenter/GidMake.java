package com.fennono.mobile.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennono.mobile.utils.Md5Util;

public class GidMake {

	private final String FILE_NAME = "fennono_gid";
	private final String KEY = "gid";

	public GidMake() {

	}

	/**
	 * Returns the stored ID. On first use it stores the MD5 of the device ID instead. If hashing
	 * fails, nothing usable is stored and the next call tries again.
	 */
	public String getGid(Context context) {
		String gid = readfromSharedPreferences(context);
		if (TextUtils.isEmpty(gid)) {
			DeviceInfo deviceInfo = new DeviceInfo();
			String deviceId = deviceInfo.getDeviceId(context);
			try {
				gid = Md5Util.md5(deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(KEY, gid);
			edit.commit();
		}
		return gid;
	}

	private String readfromSharedPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String gid = sp.getString(KEY, "");
		return gid;
	}
}
