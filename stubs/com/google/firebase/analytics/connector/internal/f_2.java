/*
 * Stand-in for the measurement backend's listener for the "clx" origin, which cannot be had here:
 * it hands events on to the connector's listener as d_2 does.
 */
package com.google.firebase.analytics.connector.internal;

import analytics.connector.AnalyticsConnector;
import measurement.MeasurementClient;

public class f_2 extends d_2 {
    public f_2(MeasurementClient client, AnalyticsConnector.ConnectorListener listener) {
        super(client, listener);
    }
}
