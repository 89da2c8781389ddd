/*
 * Reports screen views to two analytics services. Google Analytics is reached through one lazily
 * created shared Tracker, with each screen name given a fixed app prefix. Gemius gets a new
 * full-pageview audience event per call, keyed by the given script identifier.
 */
package com.mibetia.betegseglexikon.utils;

import android.util.Log;

import com.mibetia.betegseglexikon.Application;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackingUtil {

    private static final String TAG = "TrackingUtil";

    /**
     * Created on first use in getTracker and reused afterwards, so every Google Analytics hit goes
     * through this one instance.
     */
    private static Tracker sTracker;

    private static Tracker getTracker() {
        if (sTracker == null) {

            // Obtain a reference to the shared Tracker object
            sTracker = GoogleAnalytics.getInstance(Application.getContext())
                    .newTracker("UA-XXXXXXXX-X");
        }
        return sTracker;
    }

    private static String getScreenName(String screen) {
        return "Betegseglexikon/android/" + screen;
    }

    public static void trackScreenAnalytics(String screen) {
        final String screenName = getScreenName(screen);

        Log.i(TAG, "Tracking screen: " + screenName);
        // The name is set on the tracker before the hit is sent so the screen view is attributed
        // to it, and it stays set for later hits; e.g. "list" is reported as
        // "Betegseglexikon/android/list".
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackScreenGemius(String identifier) {
        AudienceEvent event = new AudienceEvent(Application.getContext());
        event.setScriptIdentifier(identifier);
        event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        event.sendEvent();
    }
}
