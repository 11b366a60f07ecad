package com.telderia.wangdai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;

/**
 * Test helper: the page's side of Cordova's bridge, as cordova.js uses it (gap_init, cordova.exec, gap_poll).
 */
public class Page {
    public final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int callbackId;

    public Page(CordovaActivity activity) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);
        Field bridgeField = SystemWebViewEngine.class.getDeclaredField("bridge");
        bridgeField.setAccessible(true);
        bridge = (CordovaBridge) bridgeField.get(webView.getEngine());
        secret = Integer.parseInt(bridge.promptOnJsPrompt(webView.getUrl(), "", "gap_init:0"));
    }

    /** cordova.exec(service, action, args): the encoded results that reached the callback so far. */
    public String exec(String service, String action, String args) {
        String id = service + (++callbackId);
        JSONArray call = new JSONArray().put(secret).put(service).put(action).put(id);
        return bridge.promptOnJsPrompt(webView.getUrl(), args, "gap:" + call) + poll();
    }

    /** Runs the main looper, then takes the results that reached callbacks since. */
    public String poll() {
        shadowOf(Looper.getMainLooper()).idle();
        return bridge.promptOnJsPrompt(webView.getUrl(), "0", "gap_poll:" + secret);
    }
}
