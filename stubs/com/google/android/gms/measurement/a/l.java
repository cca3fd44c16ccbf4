package com.google.android.gms.measurement.a;

import android.os.Bundle;

/**
 * Stand-in for the measurement start-up options: l.a(bundle) keeps the bundle.
 */
public class l {
    final Bundle bundle;

    private l(Bundle bundle) {
        this.bundle = bundle;
    }

    public static l a(Bundle bundle) {
        return new l(bundle);
    }
}
