package cn.fraudmetrix.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fraudmetrix device-fingerprint agent (its SDK is served by no registry here).
 * It keeps each app's environment and answers a black box computed from the device and app it reads through
 * the Context: the same device, app and environment give the same string, another gives another.
 */
public final class FMAgent {

    private static final Map<String, Boolean> ENVIRONMENTS = new HashMap<>();

    private FMAgent() {
    }

    /** env: true production, false test. */
    public static synchronized void init(Context context, boolean env) {
        ENVIRONMENTS.put(context.getPackageName(), env);
    }

    public static synchronized String onEvent(Context context) throws NoSuchAlgorithmException {
        Boolean env = ENVIRONMENTS.get(context.getPackageName());
        if (env == null) {
            throw new IllegalStateException("FMAgent.init was not called for " + context.getPackageName());
        }
        String device = context.getPackageName() + '|'
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + '|'
                + Build.MANUFACTURER + '|' + Build.MODEL + '|' + (env ? "production" : "test");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
