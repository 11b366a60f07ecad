/*
 * Cordova plugin entry that opens a native screen for the action a web page requests. "start"
 * hands the callback to the static fields of two activities and opens PictureActivity.
 * "getIdCardImg" hands it to PictureUploadActivity and opens that. Any other action answers
 * INVALID_ACTION.
 */
package com.dalvavex.activity;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class dalvavexPlugin extends CordovaPlugin {

	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// execute sends no result for the two known actions; the callback is only passed on to the
		// activities' static fields.
		try {
			if ("start".equals(action)) {
				AuthActivity.callbackContext = callbackContext;
				PictureActivity.callbackContext = callbackContext;
				Activity activity = cordova.getActivity();
				Intent intent = new Intent(activity, PictureActivity.class);
				activity.startActivity(intent);

			} else if ("getIdCardImg".equals(action)) {
				PictureUploadActivity.callbackContext = callbackContext;
				Activity activity = cordova.getActivity();
				Intent intent = new Intent(activity,
						PictureUploadActivity.class);
				activity.startActivity(intent);
			} else {
				PluginResult result = new PluginResult(
						PluginResult.Status.INVALID_ACTION);
				callbackContext.sendPluginResult(result);
			}
		} catch (Exception e) {
			String err = e.toString();
			callbackContext.error(err);
		}

		// Returns true even for unknown actions, because the INVALID_ACTION result has already
		// been sent.
		return true;
	}
}
