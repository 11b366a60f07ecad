package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.bean.FraudInfo;
import com.fennono.mobile.utils.CallBack;

import org.json.JSONArray;

/**
 * Static facade: every call goes to one shared helper created when the class loads, so all callers
 * share its state.
 */
public class BrAgent {

    public static final String TAG = "BrAgent";

    private static final BrAgentHelper helper = BrAgentHelper
            .createInstance();

    public BrAgent() {
    }

    public static String getGid(Context context) {
        return helper.getGid(context);
    }

    public static void brInit(Context context, String orgID) {
        helper.brInit(context, orgID);
    }

    public static void onResume(Context context) {
        helper.onResume(context);
    }

    public static void onPause(Context context, String pagetype, String uid) {
        helper.onPause(context, pagetype, uid);
    }

    public static void onFraud(Context context, FraudInfo lendInfo, CallBack callBack) {
        helper.onFraudInfo(context, lendInfo, callBack);

    }

    public static void setConnectTimeout(int connectTimeout) {
        helper.setConnectTimeout(connectTimeout);
    }


    /**
     * Sends no extra data with the event; the third argument is always null here.
     */
    public static void onEvent(Context context, String eventID) {
        helper.onEvent(context, eventID, null);
    }

    public static void onPageStart(Context context, String pageName) {
        helper.onPageStart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName, String pagetype, String uid) {
        helper.onPageEnd(context, pageName, pagetype, uid);
    }

    /**
     * These three setters write straight to the shared Configuration instead of the helper, so
     * they affect any later call that reads it.
     */
    public static void setDebugMode(boolean enable) {
        Configuration.getInstance().setDebugMode(enable);
    }

    public static void openActivityDurationTrack(boolean enable) {
        Configuration.getInstance().setOpenActivityDurationTrack(enable);
    }

    public static void onContacts(boolean getContacts) {
        Configuration.getInstance().setContacts(getContacts);
    }

    public static void onError(Context context){
        helper.onError(context);
    }

    public abstract static class Runnable{
        public abstract void run(String jsonCallback,JSONArray jsonarray);
    }
}
