package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's client: each call writes one line to the Android log.
 */
public final class FlurryAgent {

    static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started, api key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
