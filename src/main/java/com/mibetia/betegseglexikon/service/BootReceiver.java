/*
 * Reacts to any broadcast it receives by logging and asking Application to schedule the recurring
 * article-refresh alarm. It ignores the intent's contents.
 */
package com.mibetia.betegseglexikon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibetia.betegseglexikon.Application;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "Betlex - Bootreceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Setting recurring alarm");

        Application.setRecurringArticleRefreshAlarm();
    }
}
