package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the process's one measurement holder: av.a(context, options) builds it on the first
 * call, enabled as the first options' "dataCollectionDefaultEnabled" says (enabled where absent),
 * and returns the same holder on every later call.
 */
public class av {
    private static av instance;
    private final AppMeasurement measurement;

    private av(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    public static synchronized av a(Context context, l options) {
        if (instance == null) {
            instance = new av(new AppMeasurement(options.bundle.getBoolean("dataCollectionDefaultEnabled", true)));
        }
        return instance;
    }

    public AppMeasurement i() {
        return measurement;
    }
}
