package analytics.connector;

import android.os.Bundle;

/**
 * Connects analytics origins to the measurement backend: listener registration, user properties
 * and events.
 */
public interface AnalyticsConnector {

  /** Handle returned when a listener has been registered. */
  interface Registration {}

  /**
   * Listener interface for handling analytics events.
   */
  interface ConnectorListener {
    /**
     * Handles an analytics event.
     *
     * @param eventType specifies the event type.
     * @param data is the event {@link Bundle} which contains the attributes of the event.
     */
    void onEvent(int eventType, Bundle data);
  }

  /**
   * Registers a given listener for analytics events of the given origin.
   * Returns null when no listener was registered.
   */
  Registration registerListener(
      String origin, AnalyticsConnector.ConnectorListener listener);

  /**
   * Sets a user property to the given value.
   */
  void setUserProperty(String origin, String name, Object value);

  /** Logs an app event. */
  void logEvent(String origin, String name, Bundle bundle);
}
