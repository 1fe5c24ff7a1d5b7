/*
 * Stand-in for the measurement backend's listener for the "fiam" origin, which cannot be had
 * here: it hands each event that the client records on to the connector's listener, as event
 * type 1 with the event's name and parameters.
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import analytics.connector.AnalyticsConnector;
import measurement.MeasurementClient;

public class d_2 {
    public d_2(MeasurementClient client, AnalyticsConnector.ConnectorListener listener) {
        client.registerListener((origin, name, params) -> {
            Bundle data = new Bundle();
            data.putString("name", name);
            data.putBundle("params", params);
            listener.onEvent(1, data);
        });
    }
}
