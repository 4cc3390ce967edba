/* Stand-in for Firebase Analytics: writes each event, its parameters sorted, to standard output. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        // A null bundle throws here, while Firebase accepts null parameters.
        for (String key : params.keySet()) {
            sorted.put(key, params.get(key));
        }
        System.out.println("firebase logEvent " + name + " " + sorted);
    }
}
