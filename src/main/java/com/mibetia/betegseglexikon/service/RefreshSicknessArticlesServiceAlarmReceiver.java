/*
 * Starts RefreshSicknessArticlesService only when the article-notification preference is on and
 * the device runs below Android O. Otherwise the broadcast is ignored, and the service checks the
 * preference again itself.
 */
package com.mibetia.betegseglexikon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mibetia.betegseglexikon.data.ApplicationPreferences;

public class RefreshSicknessArticlesServiceAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ApplicationPreferences.isNotifySicknessArticles() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent service = new Intent(context, RefreshSicknessArticlesService.class);
            context.startService(service);
        }
    }
}
