package com.fennono.mobile.presenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennono.mobile.Configuration;

/**
 * Reads overrides from the app's manifest meta-data. Each getter falls back to the Configuration
 * value when its key is absent.
 */
public class AppInfo {

    private ApplicationInfo appinfo;
    Context context;

	public AppInfo(Context context) {
		this.context = context;
        PackageManager packageManager = context.getPackageManager();
        // appinfo stays null if there is no package manager or the lookup fails. Only
        // getpackageName checks for that; the other getters need it non-null.
        if (packageManager != null) {
            try {
                appinfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
	}

	public String getpackageName() {
		String packageName = "";
		if (appinfo != null) {
			packageName = appinfo.packageName;
		}
		return packageName;
	}

    public int getSessionTimeoutMillis() {
        int timeoutMillis = Configuration.getInstance().getSessionTimeoutMillis();
        if(appinfo.metaData != null){
            timeoutMillis = appinfo.metaData.getInt("BR_SESSION_TIMEOUT_MILLIS",Configuration.getInstance().getSessionTimeoutMillis());
        }
        return timeoutMillis;
    }


    public int getReportIntervalMillis() {
        int reportIntervalMillis =  Configuration.getInstance().getReportIntervalMillis();
        if(appinfo.metaData != null){
            reportIntervalMillis = appinfo.metaData.getInt("BR_REPORT_INTERVAL_MILLIS",
                    Configuration.getInstance().getReportIntervalMillis());
        }
        return reportIntervalMillis;
    }

    /**
     * Returns the BR_REPORT_POLICY value without writing it back to Configuration.
     */
    public int getReportPolicy() {
        int reportPolicy =  Configuration.getInstance().getReportPolicy();
        if(appinfo.metaData != null){
            reportPolicy = appinfo.metaData.getInt("BR_REPORT_POLICY", reportPolicy);
        }
        return reportPolicy;
    }
}
