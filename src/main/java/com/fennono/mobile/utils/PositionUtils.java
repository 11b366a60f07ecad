package com.fennono.mobile.utils;

import android.location.Criteria;

public class PositionUtils {

    /**
     * Coarse accuracy at low power: any enabled network or GPS provider will do.
     */
    public static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(true);
        return criteria;
    }
}
