/*
 * Robolectric tests of the article notices. Bookmarks are set and one article is marked read, then
 * the refresh service runs against the test data. The test checks the posted notification's texts,
 * icon and tap target, and that a second run posts nothing. A second test makes every article
 * fresh to show that two articles about one sickness get separate notices. A third checks that the
 * boot broadcast alone schedules the half-day alarm. runService drives the service synchronously
 * by idling its private worker looper.
 */
package com.mibetia.betegseglexikon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.ui.ArticleActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticesTest extends AppTestCase {

    /** Starts the service as the alarm receiver does, and waits until it has handled the start. */
    public static void runService() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. An IntentService only queues the
        // intent to its worker looper, so onHandleIntent has not run when this returns.
        IntentService service = Robolectric.buildService(RefreshSicknessArticlesService.class,
                new Intent(RuntimeEnvironment.getApplication(), RefreshSicknessArticlesService.class)).create().startCommand(0, 1).get();
        // Reflection reaches the private looper field of IntentService. Idling that looper runs
        // the queued onHandleIntent on the test thread, so the method returns only after the work
        // is done. If the field is absent, getDeclaredField throws NoSuchFieldException and the
        // test fails.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service)).idle();
    }

    @Test
    public void freshArticlesAboutBookmarkedSicknessesArePostedOnce() throws Exception {
        // The sickness data must be loaded first, or getItem below has nothing to return for the
        // ids.
        awaitCount(ViewModelCache.SICKNESS_VIEW_MODEL, 8);
        BookmarksViewModel bookmarks = (BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL);
        // Id 1 is Asztma, as DetailTest opens it. Id 7, shown as Övsömör in GroupsTest, is left
        // unbookmarked on purpose.
        for (String id : new String[] {"1", "6", "3"}) {
            bookmarks.add(SicknessViewModel.getItem(id));
        }
        // The fresh article of Magas vérnyomás has been read already.
        Intent read = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
        // Opening ArticleActivity with this relative URL stores it as read, as DetailTest checks.
        // The service must then skip this fresh article even though its sickness is bookmarked.
        read.putExtra("article_url", "/cikkek/vernyomasmeres-otthon");
        Robolectric.buildActivity(ArticleActivity.class, read).setup();

        // The service runs only after the bookmarks and the read record are in place, because it
        // reads both.
        runService();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // One for the article naming Asztma and Ekcéma; none for Övsömör, which is not bookmarked.
        assertEquals(1, posted.size());
        // Exactly one notice was asserted above, so index 0 is that notice.
        Notification notice = posted.get(0);
        assertEquals("Allergiás asztma és ekcéma gyerekeknél", shadowOf(notice).getContentTitle().toString());
        // The text names every bookmarked sickness the article matches, joined by ", ".
        assertEquals("Új cikk Asztma, Ekcéma témában", shadowOf(notice).getContentText().toString());
        assertEquals(R.drawable.ic_launcher_white, notice.getSmallIcon().getResId());

        // A tap opens the article screen on its URL.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        // The saved tap intent is fed straight to a new ArticleActivity. The URL its web view
        // loads shows what the intent carried, expanded to the full portal address.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap).setup().get();
        assertEquals("http://www.health-portal.example/cikkek/allergias-asztma-es-ekcema",
                shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());

        // Already notified: nothing new.
        manager.cancelAll();
        runService();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void twoFreshArticlesAboutOneSicknessArePostedApart() throws Exception {
        // Every "fresh": false in the copied articles.json becomes true, so the second Asztma
        // article also counts as fresh. This edit comes before the data is awaited.
        replace(new File(sData, "articles.json"), "\"fresh\": false", "\"fresh\": true");
        awaitCount(ViewModelCache.SICKNESS_VIEW_MODEL, 8);
        ((BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL)).add(SicknessViewModel.getItem("1"));

        runService();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Titles are gathered into a set because the order of the notices is not part of the rule.
        // Two separate titles prove the articles were not merged into one notice.
        Set<String> titles = new HashSet<>();
        for (Notification notice : shadowOf(manager).getAllNotifications()) {
            titles.add(shadowOf(notice).getContentTitle().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Allergiás asztma és ekcéma gyerekeknél", "Asztma tavasszal")), titles);
    }

    @Test
    public void bootSetsTheArticleAlarmAgain() throws Exception {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // No alarm exists before the broadcast and no activity is launched here, so the alarm
        // found afterwards can only come from the boot handling.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is handled asynchronously, so the test polls until one alarm appears.
        AppHost.await(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
        assertTrue(shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs() == AlarmManager.INTERVAL_HALF_DAY);
        // The alarm's PendingIntent targets the alarm receiver, which starts the service the same
        // way runService does.
        assertEquals(RefreshSicknessArticlesServiceAlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }
}
