package com.fennono.mobile.net;

import android.content.Context;
import android.os.Handler;

import com.fennono.mobile.Configuration;
import com.fennono.mobile.utils.CallBack;
import com.fennono.mobile.utils.CommonUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRequest {

    private JSONArray requests, afRequests;

    /**
     * The time is in seconds with three decimals, e.g. 1234567 ms becomes "1234.567", with a dot
     * in any locale. On overflow the caller's array is emptied in place, then holds this request.
     */
    public void  addRequest(final Context context, final JSONObject request,JSONArray requests,  final Handler handler  )throws JSONException{
        Date receiveTime = new Date();
        String time = String.format(Locale.US, "%.3f", receiveTime.getTime() / 1000.0);

        CommonUtil.generateSessionId();
        request.put("time", time == null ? "" : time);

        if (requests.length() >= Configuration.getInstance().getCachedRequestLimit()) {
            while (requests.length() > 0) requests.remove(0);
        }

        requests.put(request);


        CommonUtil.checkWifi(context);

        if (Configuration.getInstance().getReportPolicy() == 3) {
            // Send the new request immediately.
            handler.post(new SendRequests(context, requests, handler));
        }

    }

    /**
     * Every call posts a send of the whole array. On overflow, message 0 goes to the handler first
     * and the caller's array is emptied in place, so it holds only this request.
     */
    public void  addRequest(final Context context, final JSONObject request, final CallBack callBack,  final Handler handler , JSONArray afrequests )throws JSONException{

        if (afrequests.length() >= Configuration.getInstance().getCachedRequestLimit()) {
            handler.sendEmptyMessage(0);
            while (afrequests.length() > 0) afrequests.remove(0);
        }

        afrequests.put(request);
        handler.post(new SendAFRequests(context,0,callBack,afrequests,handler));

    }
}
