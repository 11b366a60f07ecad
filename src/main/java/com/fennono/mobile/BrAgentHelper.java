package com.fennono.mobile;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.fennono.mobile.bean.FraudInfo;
import com.fennono.mobile.net.AddRequest;
import com.fennono.mobile.net.SendRequests;
import com.fennono.mobile.presenter.AppInfo;
import com.fennono.mobile.presenter.GidMake;
import com.fennono.mobile.presenter.LocationInfo;
import com.fennono.mobile.presenter.SaveLoad;
import com.fennono.mobile.presenter.StationAndWifi;
import com.fennono.mobile.utils.CallBack;
import com.fennono.mobile.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the library behind BrAgent: builds each request, queues it with AddRequest, keeps the queue
 * in SaveLoad's cache and sends it with SendRequests, all on a thread and Handler of its own.
 */
public class BrAgentHelper {

    private HandlerThread thread;
    private Handler handler;
    private final AddRequest addRequest = new AddRequest();
    private JSONArray requests = new JSONArray();
    private final JSONArray afRequests = new JSONArray();
    // Start times of open pages and activities, by type and name.
    private final Map<String, Long> starts = new HashMap<String, Long>();
    private String orgID;
    private String gid;

    private BrAgentHelper() {
    }

    public static BrAgentHelper createInstance() {
        return new BrAgentHelper();
    }

    /**
     * GidMake's ID (the MD5 of the device ID); where there is none, MakeGid's, kept on external
     * storage and in preferences.
     */
    public String getGid(Context context) {
        String gid = new GidMake().getGid(context);
        if (TextUtils.isEmpty(gid)) {
            MakeGid makeGid = MakeGid.getInstance();
            gid = makeGid.readfromExternal();
            if (TextUtils.isEmpty(gid)) {
                gid = makeGid.readfromSharedPreferences(context);
            }
            if (TextUtils.isEmpty(gid)) {
                gid = makeGid.createUUID();
            }
            makeGid.write2External(gid);
            makeGid.write2SharedPreferences(gid, context);
        }
        return gid;
    }

    /**
     * Applies the manifest's overrides, then loads the cached queue and sends it; under report
     * policy 2 that send repeats every report interval.
     */
    public void brInit(Context context, String orgID) {
        final Context app = context.getApplicationContext();
        AppInfo appInfo = new AppInfo(app);
        Configuration configuration = Configuration.getInstance();
        configuration.setReportPolicy(appInfo.getReportPolicy());
        configuration.setReportIntervalMillis(appInfo.getReportIntervalMillis());
        configuration.setSessionTimeoutMillis(appInfo.getSessionTimeoutMillis());
        this.orgID = orgID;
        gid = getGid(app);
        handler().post(new Runnable() {
            @Override
            public void run() {
                JSONArray cached = SaveLoad.getInstance().loadMessages(app);
                requests = cached != null ? cached : new JSONArray();
                new SendRequests(app, requests, handler).run();
            }
        });
    }

    public void onResume(Context context) {
        if (Configuration.getInstance().isOpenActivityDurationTrack()) {
            starts.put("activity" + context.getClass().getName(), System.currentTimeMillis());
        }
    }

    public void onPause(Context context, String pagetype, String uid) {
        if (Configuration.getInstance().isOpenActivityDurationTrack()) {
            end(context, "activity", context.getClass().getName(), pagetype, uid);
        }
    }

    public void onPageStart(Context context, String pageName) {
        starts.put("page" + pageName, System.currentTimeMillis());
    }

    public void onPageEnd(Context context, String pageName, String pagetype, String uid) {
        end(context, "page", pageName, pagetype, uid);
    }

    public void onEvent(Context context, String eventID, String data) {
        add(context, request(context, "event", "event_id", eventID, "event_data", data));
    }

    public void onFraudInfo(Context context, FraudInfo info, final CallBack callBack) {
        final Context app = context.getApplicationContext();
        final JSONObject request = request(app, "fraud", "event", info.event, "uid", info.uid,
                "name", info.name, "id_number", info.idNumber, "cell", info.cell,
                "contacts", Configuration.getInstance().isContacts() ? contacts(app) : null);
        handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    addRequest.addRequest(app, request, callBack, handler, afRequests);
                } catch (JSONException e) {
                    CommonUtil.log(BrAgent.TAG, e.toString());
                }
            }
        });
    }

    public void setConnectTimeout(int connectTimeout) {
        Configuration.getInstance().setConnectTimeout(connectTimeout);
    }

    /**
     * Reports uncaught exceptions: the process is ending, so the request is queued and cached at
     * once (sent at the next start), then the exception goes on to the handler that was there.
     */
    public void onError(Context context) {
        final Context app = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    addRequest.addRequest(app, request(app, "error", "error", Log.getStackTraceString(e)), requests, handler());
                } catch (JSONException ignore) {
                }
                SaveLoad.getInstance().saveMessages(app, requests);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private void end(Context context, String type, String name, String pagetype, String uid) {
        Long start = starts.remove(type + name);
        if (start != null) {
            long end = System.currentTimeMillis();
            add(context, request(context, type, "name", name, "start_time", start, "end_time", end,
                    "duration", end - start, "pagetype", pagetype, "uid", uid));
        }
    }

    private void add(Context context, final JSONObject request) {
        final Context app = context.getApplicationContext();
        handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    addRequest.addRequest(app, request, requests, handler);
                } catch (JSONException e) {
                    CommonUtil.log(BrAgent.TAG, e.toString());
                }
                SaveLoad.getInstance().saveMessages(app, requests);
            }
        });
    }

    /**
     * The org id, gid, session, type, package and location, the given pairs (a null value is left
     * out), then the cell and Wi-Fi fields.
     */
    private JSONObject request(Context context, String type, Object... pairs) {
        if (gid == null) {
            gid = getGid(context);
        }
        LocationInfo location = new LocationInfo(context);
        Object[] common = {"org_id", orgID, "gid", gid, "session_id", CommonUtil.generateSessionId(), "type", type,
                "package_name", new AppInfo(context).getpackageName(),
                "longitude", location.getLongitude(), "latitude", location.getLatitude()};
        JSONObject request = new JSONObject();
        try {
            for (Object[] list : new Object[][]{common, pairs}) {
                for (int i = 0; i < list.length; i += 2) {
                    request.put((String) list[i], list[i + 1]);
                }
            }
        } catch (JSONException e) {
            CommonUtil.log(BrAgent.TAG, e.toString());
        }
        new StationAndWifi().addStationAndWifi(request, context);
        return request;
    }

    /**
     * "name:number" of each phone contact; empty without the READ_CONTACTS permission.
     */
    private JSONArray contacts(Context context) {
        JSONArray contacts = new JSONArray();
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.put(cursor.getString(0) + ":" + cursor.getString(1));
            }
        } catch (Exception e) {
            CommonUtil.log(BrAgent.TAG, e.toString());
        }
        return contacts;
    }

    private synchronized Handler handler() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(BrAgent.TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
