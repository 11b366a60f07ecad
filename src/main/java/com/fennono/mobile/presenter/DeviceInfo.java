package com.fennono.mobile.presenter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

    /**
     * The telephony device ID (IMEI/MEID), or ANDROID_ID where it is not given (no permission, no
     * radio, or Android 10 and later). May be null.
     */
    public String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ignore) {
        }
        return TextUtils.isEmpty(id)
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : id;
    }
}
