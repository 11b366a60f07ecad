package com.fennono.mobile.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fennono.mobile.BrAgent;
import com.fennono.mobile.Configuration;
import com.fennono.mobile.presenter.SaveLoad;
import com.fennono.mobile.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the queued requests. Under report policy 2 it reposts itself after the report interval, so
 * it runs as a repeating loop.
 */
public class SendRequests implements Runnable {


    private static final int SEND_IDATA = 0;
    Handler handler;
    private JSONArray requests;
    private Context mContext;

    public SendRequests(Context context, JSONArray requests, Handler handler){
        this.requests  = requests;
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // An empty queue sends nothing but still keeps the loop running under policy 2.
        if (requests.length() == 0) {
            if (Configuration.getInstance().getReportPolicy() == 2) {
                handler.postDelayed(new SendRequests(mContext,requests,handler),
                        Configuration.getInstance().getReportIntervalMillis());
            }
        } else {
            String data_str = requests.toString();
            boolean clearData = false;
            String content = HttpEngine.getInstance().post("https://stats.example/MobileStat.do", data_str);
            // Requests are cleared only when the reply parses as JSON with is_ok true. A null
            // reply, bad JSON or a missing key keeps them for the next pass.
            if (content != null) {
                CommonUtil.log("content", content);
                CommonUtil.log("requests", data_str);
                try {
                    JSONObject resultJSONObject = new JSONObject(content);
                    boolean ret = resultJSONObject.getBoolean("is_ok");
                    if (ret) {
                        clearData = true;
                        CommonUtil.log("cleardata", "true");
                    } else {
                        CommonUtil.log("cleardata", "false");
                    }
                } catch (JSONException ignore) {
                }
            }
            if (clearData) {
                if (Configuration.getInstance().getDebugMode()) {
                    Log.d(BrAgent.TAG, "requests were successfully sent.");
                }
                // After a success the array is emptied in place: the next run keeps the caller's queue. Saving it empties the
                // cache file, and message SEND_IDATA (0) goes to the handler.
                while (requests.length() > 0) requests.remove(0);
                handler.sendEmptyMessage(SEND_IDATA);
                SaveLoad saveLoad = SaveLoad.getInstance();
                saveLoad.saveMessages(mContext,  requests);
            }

            if (Configuration.getInstance().getReportPolicy() == 2) {
                handler.postDelayed(new SendRequests(mContext,requests,handler),
                        Configuration.getInstance().getReportIntervalMillis());
            }


        }
    }
}
