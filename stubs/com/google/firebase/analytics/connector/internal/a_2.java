/*
 * Stand-in for the measurement backend's checks on what the analytics connector hands it, which
 * cannot be had here: plain rules for origins, names and parameters, and b, the last touch on an
 * event's parameters before it is logged.
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public class a_2 {
    private static final String NAME = "[A-Za-z][A-Za-z0-9_]*";

    private static boolean isName(String name, int maxLength) {
        return name != null && name.length() <= maxLength && name.matches(NAME);
    }

    /** An origin is one lowercase word, such as "app", "fiam" or "clx". */
    public static boolean g(String origin) {
        return origin != null && origin.matches("[a-z]+");
    }

    /** A user property name has at most 24 characters. */
    public static boolean d(String origin, String name) {
        return isName(name, 24);
    }

    /** An event name and its parameter names have at most 40 characters each. */
    public static boolean c(String name, Bundle params) {
        if (!isName(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /** At most 25 parameters, each a number, a boolean or a text of at most 100 characters. */
    public static boolean e(String origin, String name, Bundle params) {
        if (params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            boolean stored = value instanceof Number || value instanceof Boolean
                    || (value instanceof String && ((String) value).length() <= 100);
            if (!stored) {
                return false;
            }
        }
        return true;
    }

    /** Marks the parameters with the origin that logged them. */
    public static void b(String origin, String name, Bundle params) {
        params.putString("origin", origin);
    }
}
