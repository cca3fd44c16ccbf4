package com.google.android.gms.measurement;

/**
 * Stand-in for app measurement: keeps whether measurement is enabled, and records nothing.
 */
public class AppMeasurement {
    private volatile boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return enabled;
    }
}
