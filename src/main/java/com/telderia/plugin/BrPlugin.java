/*
 * Cordova plugin that starts the FMAgent SDK when the plugin is initialised and then answers the
 * JavaScript action "blackBox" with the string FMAgent.onEvent returns. initialize reads the
 * PRODUCTION_MODE meta-data entry to choose between production and test data. Failures in
 * initialize are only printed, while failures in execute go to the caller's error callback.
 */
package com.telderia.plugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import cn.fraudmetrix.sdk.FMAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BrPlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova,CordovaWebView webView) {
        super.initialize(cordova,webView);
        try {
            Activity activity = cordova.getActivity();
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // The first eight characters are dropped and only the remainder is compared with
            // "true". A missing entry, a null bundle or a value shorter than eight characters
            // throws; the catch absorbs this, and FMAgent.init is then not called.
            String productionMode = info.applicationInfo.metaData.getString("PRODUCTION_MODE").substring(8);
            boolean env = false;
            // Any other remainder, including "True" or "false", leaves env false, meaning test
            // data.
            if("true".equals(productionMode)){
                env = true;
            }

            //接口:入口函数
            FMAgent.init(activity,env);  //env:true为生产环境数据，false为测试环境数据
        }catch (Exception e){
            e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Activity activity =cordova.getActivity();

        try {
            if ("blackBox".equals(action)) {
                // 处理接口调用
                String result = FMAgent.onEvent(activity);
                callbackContext.success(result); // 通过回调返回值
            } else {
                // Unknown actions are answered through the callback with INVALID_ACTION instead of
                // by returning false.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(pluginResult);
            }
        } catch (Exception e) {
            // toString gives the exception's class name plus its message, and this becomes the
            // JavaScript error value.
            String errorMessage = e.toString();
            callbackContext.error(errorMessage); // 返回异常
        }
        // Returns true on every path, because each one has already answered the callback.
        return true;

    }
}
