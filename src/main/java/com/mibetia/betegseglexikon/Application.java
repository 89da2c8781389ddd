package com.mibetia.betegseglexikon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.service.RefreshSicknessArticlesServiceAlarmReceiver;

import hu.dravatec.om.ctsadvertismentview.CtsAd;

/**
 * Keeps the application context for the static helpers and loads the data the screens show.
 */
public class Application extends android.app.Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        CtsAd.init(sContext);

        // The groups model subscribes to the sicknesses in its constructor, so it must exist
        // before the sicknesses arrive.
        ViewModelCache.getViewModel(ViewModelCache.GROUPS_VIEW_MODEL);
        invalidateBookmarksViewModel();
        invalidateSicknessesViewModel();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getStaticString(int resId) {
        return sContext.getString(resId);
    }

    public static int getStaticColor(int resId) {
        return ContextCompat.getColor(sContext, resId);
    }

    public static void invalidateSicknessesViewModel() {
        ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL).invalidate();
    }

    public static void invalidateSymptomsViewModel() {
        ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL).invalidate();
    }

    public static void invalidateBookmarksViewModel() {
        ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL).invalidate();
    }

    /**
     * Schedules the article refresh twice a day. The same PendingIntent replaces any alarm set
     * before.
     */
    public static void setRecurringArticleRefreshAlarm() {
        Intent intent = new Intent(sContext, RefreshSicknessArticlesServiceAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, sender);
    }
}
