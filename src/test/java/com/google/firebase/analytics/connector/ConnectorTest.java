/*
 * Checks the analytics connector singleton under Robolectric. With the default app's data
 * collection turned off before the first getInstance call, measurement starts disabled. Turning
 * the default back on reaches measurement through the subscription that getInstance registered. A
 * second app gets back the same connector.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    @Test
    public void oneSharedConnectorPassesDefaultChangesToMeasurement() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
        app.setDataCollectionDefaultEnabled(false);
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));
        // Fetches measurement by the same call chain getInstance uses, so the assertions watch the
        // instance the connector holds.
        AppMeasurement measurement = av.a(context, l.a(new Bundle())).i();
        assertFalse(measurement.isMeasurementEnabled());

        // The listener was registered with Runnable::run as its executor, so the assertion below
        // expects the change to be applied by the time this call returns.
        app.setDataCollectionDefaultEnabled(true);
        assertTrue(measurement.isMeasurementEnabled());

        // A second, non-default app. Because instance is already set, getInstance returns at once
        // without subscribing for this app.
        FirebaseApp other = FirebaseApp.initializeApp(context, app.getOptions(), "other");
        assertSame(connector, AnalyticsConnectorImpl.getInstance(other, context, other.get(Subscriber.class)));
    }
}
