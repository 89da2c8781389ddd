/*
 * Tests the rate prompt. Launching schedules an RTC broadcast about two minutes ahead, found by
 * its intent action. fireAndAnswer sends it, builds the RateActivity it opens, checks that back
 * cannot dismiss the dialog, then presses a button and expects the activity to finish. The tests
 * cover later, rate and no: later keeps asking but cancels the prompt on exit and waits 14 days,
 * while rate and no stop asking.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class RateTest extends AppTestCase {

    private static ShadowAlarmManager.ScheduledAlarm rateAlarm() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The rate alarm is told apart by its intent action. The result is null when none is
        // scheduled.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "com.mibetia.betegseglexikon.RATE".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    /** Fires the scheduled broadcast and answers the dialog of the screen it opens. */
    private static RateActivity fireAndAnswer(int button) throws Exception {
        rateAlarm().operation.send();
        // Sending only queues the broadcast, so the settle lets the receiver run and start
        // RateActivity.
        AppHost.settle(java.time.Duration.ofSeconds(1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), opened.getComponent().getClassName());
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, opened).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back must not close the screen while the dialog is open. Only a button press ends it.
        rate.onBackPressed();
        assertFalse(rate.isFinishing());
        dialog.getButton(button).performClick();
        // The click's finish is processed on the main looper, so the looper is idled before
        // isFinishing is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(rate.isFinishing());
        return rate;
    }

    @Test
    public void laterAsksAgainOnlyAfterFourteenDaysAndLeavingCancelsThePrompt() throws Exception {
        long start = System.currentTimeMillis();
        ActivityController<LaunchActivity> launch = launch();
        ShadowAlarmManager.ScheduledAlarm alarm = rateAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger must be two minutes after the start time, within ten seconds. For example, a
        // start at t gives about t + 120000 ms.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - start - TimeUnit.MINUTES.toMillis(2)) < TimeUnit.SECONDS.toMillis(10));

        // The neutral button means later: it stores the answer time and keeps need-rate true.
        fireAndAnswer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ApplicationPreferences.getLastRateTimestamp() >= start);
        assertTrue(ApplicationPreferences.isNeedRate());

        // Leaving the app cancels the pending prompt; the next start schedules none for 14 days.
        launch.get().finish();
        launch.pause().stop().destroy();
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // null means the prompt was cancelled. Request code 0 and RateReceiver.newInstance() must
        // match what the app uses.
        assertNull(PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, RateReceiver.newInstance(), PendingIntent.FLAG_NO_CREATE));
        assertNull(rateAlarm());
        launch();
        // A new launch within 14 days of the stored time schedules no prompt.
        assertNull(rateAlarm());
    }

    @Test
    public void rateOpensTheStorePageAndNoStopsAsking() throws Exception {
        launch();
        // No store app answers here, only a browser: the store's web page opens.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.mibetia.betegseglexikon");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the store's http page. With checkActivities(true), starting an
        // intent nothing resolves throws, so the app must reach the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        RateActivity rate = fireAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ApplicationPreferences.isNeedRate());
        // The positive button clears need-rate and starts a view of the store's web page.
        assertEquals(web, shadowOf(rate).getNextStartedActivity().getData());

        // Need-rate is set again so the negative button can be tested. That button also turns
        // asking off.
        ApplicationPreferences.setNeedRate(true);
        fireAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ApplicationPreferences.isNeedRate());
    }
}
