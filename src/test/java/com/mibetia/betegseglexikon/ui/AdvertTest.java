/*
 * Tests of the advert web views. They check the zone and position each list screen puts in the ad
 * URL, and the targeting parameters sent when an ad fires. They also check that firing is
 * throttled unless forced and suppressed offline. Finally they cover an advert's JavaScript bridge
 * and link handling, and that its signal-strength receiver goes away with its screen. The helpers
 * pull the ad view out of a list's first row and read the URL Robolectric's WebView shadow last
 * recorded.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;

import hu.dravatec.om.ctsadvertismentview.CtsAd;
import hu.dravatec.om.ctsadvertismentview.utils.CtsAdViewSettings;
import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class AdvertTest extends AppTestCase {

    private static CtsAdView advert(RecyclerView list) {
        // Row 0 of each list is the advert row (GroupsTest asserts isAdvertPosition(0)), and the
        // ad view is the container's first child. A layout change there makes the cast fail.
        return (CtsAdView) ((ViewGroup) row(list, 0).findViewById(R.id.advert_container)).getChildAt(0);
    }

    private static String loaded(RecyclerView list) {
        return shadowOf(advert(list)).getLastLoadedUrl();
    }

    @Test
    public void advertRowsLoadTheAdPageOfTheirOwnPlacement() throws Exception {
        LaunchActivity activity = launch().get();
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.listview);
        awaitItems(groups, 4);
        String url = loaded(groups);
        // Only the prefix is compared because rand= ends it with a value that changes on each
        // load.
        assertTrue(url, url.startsWith("https://stat.adserver.example/mobile_group/ads/ctsad-android.html"
                + "?ctsZone=hazipatika-app-betlex/lista&ctsPosition=list-content-top-android&rand="));
        assertTrue(url, url.contains("&userdb_id=70&customTarget="));

        RecyclerView sicknesses = (RecyclerView) Robolectric.buildActivity(SicknessListActivity.class,
                SicknessListActivity.newInstance("1")).setup().get().findViewById(R.id.listview);
        // A sickness list uses the default zone, while the groups list uses lista and the symptoms
        // tab uses tunetek. The position is the same on all three.
        assertTrue(loaded(sicknesses).contains("?ctsZone=hazipatika-app-betlex/default&ctsPosition=list-content-top-android&"));

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The tab switch swaps fragments through the main looper. Idling it lets the lookup below
        // find the symptoms list instead of the groups list.
        ShadowLooper.idleMainLooper();
        RecyclerView symptoms = (RecyclerView) activity.findViewById(R.id.listview);
        assertTrue(loaded(symptoms).contains("?ctsZone=hazipatika-app-betlex/tunetek&ctsPosition=list-content-top-android&"));
    }

    @Test
    public void firingSendsTheTargetingSwitchedOnAtMostEveryTwoMinutesAndOnlyOnline() throws Exception {
        // A level of 37 on a scale of 100 should appear as batteryLevel=37. The broadcast is
        // sticky so it is still available when the view reads the battery state.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        CtsAdViewSettings.setTargetBatteryLevel(true);
        CtsAdViewSettings.setTargetOnWifi(true);
        try {
            CtsAdView view = new CtsAdView(RuntimeEnvironment.getApplication());
            view.setCtsSlug("hazipatika-app-betlex/lista");
            view.setCtsPosition("list-content-top-android");
            view.fireAd();
            String first = shadowOf(view).getLastLoadedUrl();
            // With both switches on, the URL gains batteryLevel=37 and onWifi=false, in that
            // order, before customTarget.
            assertTrue(first, first.contains("&userdb_id=70&batteryLevel=37&onWifi=false&customTarget="));

            // A second plain fire right after the first leaves the last URL unchanged, because
            // firing is throttled.
            view.fireAd();
            assertEquals(first, shadowOf(view).getLastLoadedUrl());
            // fireAd(true) bypasses the throttle. The new rand value makes the URL differ from the
            // first one.
            view.fireAd(true);
            String forced = shadowOf(view).getLastLoadedUrl();
            assertNotEquals(first, forced);

            // Offline, even a forced fire loads nothing, so the last URL stays the forced one.
            setOnline(false);
            view.fireAd(true);
            assertEquals(forced, shadowOf(view).getLastLoadedUrl());
        } finally {
            CtsAdViewSettings.setTargetBatteryLevel(false);
            CtsAdViewSettings.setTargetOnWifi(false);
        }
    }

    @Test
    public void anAdvertMadeOfflineOpensItsLinksOutsideOnceOnline() throws Exception {
        // The advert is created while offline, and the checks run only after going back online.
        setOnline(false);
        RecyclerView groups = (RecyclerView) launch().get().findViewById(R.id.listview);
        awaitItems(groups, 4);
        CtsAdView view = advert(groups);

        setOnline(true);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The view registers itself as the JavaScript interface under the name "MyApp".
        assertSame(view, shadowOf(view).getJavascriptInterface("MyApp"));
        // A true result means the web view does not load the clicked link itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://ad.example/click"));
    }

    @Test
    public void anAdvertLeftWithItsScreenNoLongerHearsTheSignalStrength() throws Exception {
        ActivityController<LaunchActivity> launch = launch();
        awaitItems((RecyclerView) launch.get().findViewById(R.id.listview), 4);
        // LocalBroadcastManager.sendBroadcast returns true only when some receiver matched. True
        // here and false after destroy show the advert unregisters when its screen ends.
        assertTrue(CtsAd.getLocalBroadcastManager().sendBroadcast(new Intent("GotSignalStrength")));

        launch.pause().stop().destroy();
        assertFalse(CtsAd.getLocalBroadcastManager().sendBroadcast(new Intent("GotSignalStrength")));
    }
}
