package com.fennono.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fennono.mobile.Configuration;

import java.util.UUID;

public class CommonUtil {

    private static String sessionId;
    private static long lastActive;

    /**
     * Returns the current session's ID and marks the session active. After the session timeout
     * without a call a new session (and ID) starts.
     */
    public static synchronized String generateSessionId() {
        long now = System.currentTimeMillis();
        if (sessionId == null || now - lastActive > Configuration.getInstance().getSessionTimeoutMillis()) {
            sessionId = UUID.randomUUID().toString();
        }
        lastActive = now;
        return sessionId;
    }

    /**
     * Whether the active network is a connected Wi-Fi.
     */
    public static boolean checkWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Prints only in debug mode.
     */
    public static void log(String tag, String msg) {
        if (Configuration.getInstance().getDebugMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
