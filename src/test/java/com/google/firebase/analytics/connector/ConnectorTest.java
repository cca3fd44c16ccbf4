package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.a.d;
import com.google.firebase.a_2;
import com.google.firebase.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    /** The caller's subscriber: keeps each handler and publishes to those of the event's type. */
    static class Subscriber implements d {
        final List<Object[]> handlers = new ArrayList<>();

        @Override
        public <T> void a(Class<T> type, java.util.concurrent.Executor executor, com.google.firebase.a.b<? super T> handler) {
            handlers.add(new Object[]{type, executor, handler});
        }

        @SuppressWarnings("unchecked")
        <T> void publish(Class<T> type, T payload) {
            for (Object[] h : handlers) {
                if (h[0] == type) {
                    ((java.util.concurrent.Executor) h[1]).execute(() ->
                            ((com.google.firebase.a.b<T>) h[2]).a(new com.google.firebase.a.a<>(payload)));
                }
            }
        }
    }

    @Test
    public void oneSharedConnectorPassesDefaultChangesToMeasurement() {
        Context context = RuntimeEnvironment.getApplication();
        Subscriber events = new Subscriber();
        a connector = b.a(new b_2(true, false), context, events);
        AppMeasurement measurement = av.a(context, l.a(new Bundle())).i();
        assertFalse(measurement.isMeasurementEnabled());
        assertEquals(1, events.handlers.size());

        events.publish(a_2.class, new a_2(true));
        assertTrue(measurement.isMeasurementEnabled());

        assertSame(connector, b.a(new b_2(false, true), context, new Subscriber()));
    }
}
