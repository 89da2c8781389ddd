/*
 * Stand-in for the Gemius audience SDK, which no registry serves: see BaseEvent.
 */
package com.gemius.sdk.audience;

import android.content.Context;

public class AudienceEvent extends BaseEvent {

    public AudienceEvent(Context context) {
        super(context);
    }
}
