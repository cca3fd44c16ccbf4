package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.aa;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.a.d;
import com.google.firebase.a_2;
import com.google.firebase.b_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared single instance, built on the first call and returned to every later caller.
 */
public class b implements a {
    private static volatile a b;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b(AppMeasurement appMeasurement) {
        aa.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a a(b_2 app, Context context, d events) {
        aa.a(app);
        aa.a(context);
        aa.a(events);
        aa.a(context.getApplicationContext());
        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // check stops two threads from each building an instance.
        if (b == null) {
            synchronized (b.class) {
                if (b == null) {
                    Bundle bundle = new Bundle(1);
                    // The listener and the default flag in the bundle are both added only when
                    // app.f() holds.
                    if (app.f()) {
                        // Passes later changes of the data collection default on to the measurement instance.
                        events.a(a_2.class, Runnable::run, event -> {
                            boolean enabled = ((a_2) event.b()).a;
                            // An event arriving while the instance is being built waits on this
                            // lock until b is assigned.
                            synchronized (b.class) {
                                ((b) b).c.b(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.e());
                    }
                    b = new b(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b;
    }
}
