/*
 * Lazily creates one process-wide AnalyticsConnector around the measurement instance from av,
 * using double-checked locking on the class. For the default app it also seeds the start-up bundle
 * with the data collection default and forwards later changes of that default to the measurement
 * instance. Later calls return the first connector, whatever arguments they pass.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked null check sees a fully built connector once another thread has
     * assigned it.
     */
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    /**
     * The null checks run on every call, even after the instance exists.
     */
    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // For a non-default app the bundle stays empty, so a measurement holder built
                    // on this call starts enabled.
                    Bundle bundle = new Bundle(1);
                    // The listener and the default flag in the bundle are both added only when
                    // app.isDefaultApp() holds.
                    if (app.isDefaultApp()) {
                        // Passes later changes of the data collection default on to the measurement instance.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            // The executor Runnable::run makes this handler run on the thread that
                            // publishes the event.
                            boolean enabled = event.getPayload().enabled;
                            // An event arriving while the instance is being built waits on this
                            // lock until instance is assigned.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return instance;
    }
}
