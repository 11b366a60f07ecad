package com.fennono.mobile.presenter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fennono.mobile.utils.PositionUtils;

public class LocationInfo {

    private Location location;

    /**
     * Uses only the last known fix from the best enabled provider and requests no new fix. Any
     * failure, such as a missing permission, leaves location null.
     */
    public LocationInfo(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            String name = locationManager.getBestProvider(
                    PositionUtils.getCriteria(), true);
            location = locationManager.getLastKnownLocation(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLongitude() {
        return location != null ? String.valueOf(location.getLongitude()) : "";
    }

    public String getLatitude() {
        return location != null ? String.valueOf(location.getLatitude()) : "";
    }
}
