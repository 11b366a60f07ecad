package com.fennono.mobile.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds cell and Wi-Fi fields to the given request JSON in place.
 */
public class StationAndWifi {

	public void addStationAndWifi(JSONObject request, Context context) {
		addGSMCellLocationInfo(request, context);
		addWifiInfo(request, context);
	}

	private void addWifiInfo(JSONObject request, Context context) {
		WifiManager mWifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		String wifi_mac = wifiInfo.getMacAddress();

		wifi_mac = wifi_mac == null ? "" : wifi_mac;

		try {
			// Key names do not match their sources: "wifi_mac" holds the BSSID and "cell_mac"
			// holds the device MAC address read above.
			request.put("wifi_mac", wifiInfo.getBSSID());
			request.put("ssid_is_hide", wifiInfo.getHiddenSSID());
			request.put("bssid_ip", wifiInfo.getIpAddress());
			request.put("network_speed", wifiInfo.getLinkSpeed());
			request.put("cell_mac", wifi_mac);
			request.put("network_signal", wifiInfo.getRssi());
			request.put("wifi_name", wifiInfo.getSSID());
			request.put("client_status", wifiInfo.getSupplicantState());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void addGSMCellLocationInfo(JSONObject request, Context context) {

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperator();

        try {
            // Splits the operator string after three characters, e.g. "31026" gives MCC "310" and
            // MNC "26". A string shorter than three throws, and both keys are skipped.
            String MCC = operator.substring(0, 3);
            String MNC = operator.substring(3);
            request.put("MCC", MCC);
            request.put("MNC", MNC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String LAC = "";
        String BSID = "";

        // Tries the GSM form first and falls back to CDMA if the cast fails or there is no
        // location. For CDMA, LAC holds the network ID. If both fail, LAC and BSID stay empty and
        // are left out.
        try {
			GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
			LAC = String.valueOf(location.getLac());
			BSID = String.valueOf(location.getCid());
		}catch (Exception e) {
			try {
                CdmaCellLocation location = (CdmaCellLocation) manager.getCellLocation();
                LAC = String.valueOf(location.getNetworkId());
                BSID = String.valueOf(location.getBaseStationId());
			}catch (Exception e1) {
				e.printStackTrace();
				e1.printStackTrace();
			}
		}

		try {
			if (!TextUtils.isEmpty(LAC)) {
				request.put("LAC", LAC);
			}
			if (!TextUtils.isEmpty(BSID)) {
				request.put("BSID", BSID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
