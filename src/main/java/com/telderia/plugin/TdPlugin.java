/*
 * Cordova plugin that initialises the FMAgent SDK once, choosing production or test data from the
 * PRODUCTION_MODE meta-data, and serves the "blackBox" action by returning FMAgent.onEvent's
 * result string. Initialisation errors are only printed. Errors during execute are sent to
 * JavaScript as the exception text.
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

public class TdPlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova,CordovaWebView webView) {
        super.initialize(cordova,webView);
        try {
            Activity activity = cordova.getActivity();
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);

            //获取 PRODUCTION_MODE 元数据
            String productionMode = info.applicationInfo.metaData.getString("PRODUCTION_MODE").substring(8);
            boolean env = false;
            // The comparison is case-sensitive, so only exactly "true" selects production.
            if("true".equals(productionMode)){
                env = true;
            }
            FMAgent.init(activity,env);  //入口函数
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
                String result = FMAgent.onEvent(activity);
                callbackContext.success(result); // 通过回调返回值
            } else {
                // Any action other than "blackBox" gets INVALID_ACTION through the callback.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(pluginResult);
            }
        } catch (Exception e) {
            String errorMessage = e.toString();
            callbackContext.error(errorMessage); // 返回异常
        }
        // Always true, since success, invalid action and error each already answered the callback.
        return true;
    }
}
