/*
 * Stand-in for the Gemius audience SDK, which no registry serves. It keeps only what the app
 * calls, and measures nothing: sending an event logs its script identifier and type.
 */
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

public abstract class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }

    private static final String TAG = "GemiusAudience";

    protected final Context mContext;
    private String mScriptIdentifier;
    private EventType mEventType;

    protected BaseEvent(Context context) {
        mContext = context;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        mScriptIdentifier = scriptIdentifier;
    }

    public void setEventType(EventType eventType) {
        mEventType = eventType;
    }

    public void sendEvent() {
        Log.i(TAG, "Event " + mEventType + " for " + mScriptIdentifier);
    }
}
