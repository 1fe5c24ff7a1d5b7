/*
 * Keeps one process-wide connector, created lazily with double-checked locking around a
 * MeasurementClient that every public call forwards to. registerListener stores at most one
 * listener wrapper per origin in a concurrent map, and only the origins "fiam" and "clx" can get
 * one. setUserProperty and logEvent return silently unless the origin, name and, for events, the
 * parameters pass the a_2 checks.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.f1_2;
import com.google.firebase.analytics.connector.internal.a_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import common.Preconditions;

import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementClient;

import platform.AppInstance;
import platform.DataCollectionEvent;

/**
 * Analytics Connector interface implementation.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so that a thread reading a non-null value outside the lock also sees the
   * constructor's writes, which double-checked locking in getInstance needs.
   */
  private static volatile AnalyticsConnector instance;
  private final MeasurementClient measurement;
  /**
   * Origin string to its d_2 or f_2 wrapper; ConcurrentHashMap accepts neither null keys nor null
   * values.
   */
  final Map listeners;

  private AnalyticsConnectorImpl(MeasurementClient measurement) {
    Preconditions.checkNotNull(measurement);
    this.measurement = measurement;
    this.listeners = new ConcurrentHashMap<>();
  }

  /**
   * Lazily creates the {@code AnalyticsConnector} interface object. Only creates a single
   * instance if called by multiple threads.
   */
  public static AnalyticsConnector getInstance
      (AppInstance firebaseApp, Context context, EventSubscriber crashSubscriber) {
    // All four arguments, including the application context, must be non-null on every call, even
    // after the instance exists.
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(crashSubscriber);
    Preconditions.checkNotNull(context.getApplicationContext());

    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // Capacity 1: the bundle holds at most the dataCollectionDefaultEnabled flag and stays
          // empty when the app does not subscribe to data collection.
          Bundle bundle = new Bundle(1);

          if (firebaseApp.shouldSubscribeDataCollection()) {
            crashSubscriber.subscribe(DataCollectionEvent.class, Runnable::run, event -> {
              throw null;
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }

          // Once assigned, later calls ignore their arguments and return this same object.
          instance =
              new AnalyticsConnectorImpl(f1_2.f(context, null, null, null, bundle).w());
        }
      }
    }

    return instance;
  }

  /**
   * Returns whether a listener is registered for the given origin.
   *
   * @param origin specifies the origin.
   */
  private boolean hasListener(String origin) {
    // An empty origin never counts as registered.
    return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
  }

  /** Registers the given listener for the "fiam" or "clx" origin. */
  @Override
  public synchronized Registration registerListener(String origin, AnalyticsConnector.ConnectorListener connectorListener) {
    Object listenerImpl;
    Preconditions.checkNotNull(connectorListener);
    if (!a_2.g(origin)) {
      return null;
    }
    // A second registration for an origin already holding a non-null entry returns null and keeps
    // the existing listener.
    if (hasListener(origin)) {
      return null;
    }
    if ("fiam".equals(origin)) {
      listenerImpl = new d_2(this.measurement, connectorListener);
    } else {
      // Any other origin that passes a_2.g gets no wrapper, so nothing is stored.
      listenerImpl = "clx".equals(origin) ? new f_2(this.measurement, connectorListener) : null;
    }
    if (listenerImpl == null) {
      return null;
    }

    this.listeners.put(origin, listenerImpl);
    // The handle carries no state and no reference back to the map.
    return new AnalyticsConnector.Registration() {};
  }

  /** Sets user properties with the given value. */
  @Override
  public void setUserProperty(String origin, String name, Object value) {
    if (!a_2.g(origin)) {
      return;
    }
    if (!a_2.d(origin, name)) {
      return;
    }

    this.measurement.setUserProperty(origin, name, value);
  }

  /**
   * Logs an event with the given parameters.
   */
  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // A null bundle becomes an empty one, so the checks and the client never see null.
    if (params == null) {
      params = new Bundle();
    }

    if (!a_2.g(origin)) {
      return;
    }
    if (!a_2.c(name, params)) {
      return;
    }
    if (!a_2.e(origin, name, params)) {
      return;
    }
    // Runs only after all three checks pass, on the same params object that is then logged.
    a_2.b(origin, name, params);

    this.measurement.logEvent(origin, name, params);
  }
}
