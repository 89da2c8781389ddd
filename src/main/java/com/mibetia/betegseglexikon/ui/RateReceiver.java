package com.mibetia.betegseglexikon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver which opens the rate activity.
 */
public class RateReceiver extends BroadcastReceiver {

    /**
     * Returns a new instance of Intent.
     *
     * @return New instance.
     */
    public static Intent newInstance() {
        Intent broadcastIntent = new Intent("com.mibetia.betegseglexikon.RATE");
        // The intent has no component, so it reaches only receivers whose filter matches this
        // action.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return broadcastIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent activityIntent = RateActivity.newInstance();
        // The receiver's context is not an Activity, so Android requires a new task to start one
        // from it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }
}
