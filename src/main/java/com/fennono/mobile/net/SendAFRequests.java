package com.fennono.mobile.net;

import android.content.Context;
import android.os.Handler;

import com.fennono.mobile.utils.CallBack;
import com.fennono.mobile.utils.CommonUtil;

import org.json.JSONArray;

/**
 * Posts the queued fraud requests and hands the reply to the CallBack (null when the post fails).
 * A reply empties the queue in place; after a failure it stays, and the next fraud request's send
 * carries it again. Message what then goes to the handler, as SendRequests does with SEND_IDATA.
 */
public class SendAFRequests implements Runnable {

    private final int what;
    private final CallBack callBack;
    private final JSONArray afrequests;
    private final Handler handler;

    public SendAFRequests(Context context, int what, CallBack callBack, JSONArray afrequests, Handler handler) {
        this.what = what;
        this.callBack = callBack;
        this.afrequests = afrequests;
        this.handler = handler;
    }

    @Override
    public void run() {
        String content = HttpEngine.getInstance().post("https://stats.example/MobileFraud.do", afrequests.toString());
        CommonUtil.log("content", content);
        if (content != null) {
            while (afrequests.length() > 0) {
                afrequests.remove(0);
            }
        }
        if (callBack != null) {
            callBack.onResult(content);
        }
        handler.sendEmptyMessage(what);
    }
}
