/*
 * Stand-in for the measurement backend's entry point, which cannot be had here: f gives the one
 * instance of this process, and w its MeasurementClient.
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementClient;

public class f1_2 {
    private static final f1_2 INSTANCE = new f1_2();
    private final MeasurementClient client = new MeasurementClient();

    public static f1_2 f(Context context, String appId, String appName, String origin, Bundle bundle) {
        return INSTANCE;
    }

    public MeasurementClient w() {
        return client;
    }
}
