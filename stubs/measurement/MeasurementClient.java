/*
 * Stand-in for the measurement backend's client, which cannot be had here. It records the events
 * and user properties that it is given in the log, and hands each event to its listeners.
 */
package measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeasurementClient {
    private static final String TAG = "Measurement";

    /** Told of every event that the client records. */
    public interface EventListener {
        void onEvent(String origin, String name, Bundle params);
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void logEvent(String origin, String name, Bundle params) {
        Log.i(TAG, "event " + origin + " " + name + " " + params);
        for (EventListener listener : listeners) {
            listener.onEvent(origin, name, params);
        }
    }

    public void setUserProperty(String origin, String name, Object value) {
        Log.i(TAG, "user property " + origin + " " + name + "=" + value);
    }
}
