/*
 * Checks that each screen reports its view by logging a tracking line for its screen name. Each
 * screen also sends a FULL_PAGEVIEW event for its own identifier, which BaseEvent.sendEvent writes
 * to the log. The test also checks that launch logs an activation notice and that pausing after
 * finish logs deactivation.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class TrackingTest extends AppTestCase {

    /**
     * The screen name or identifier is the failure message, so a failed check names what was not
     * logged.
     */
    private static void assertTracked(String screen, String audienceId) {
        assertTrue(screen, logged("Tracking screen: Betegseglexikon/android/" + screen));
        assertTrue(audienceId, logged("Event FULL_PAGEVIEW for " + audienceId));
    }

    @Test
    public void screensSendTheirViewsAndTheLaunchReportsActivation() throws Exception {
        ActivityController<LaunchActivity> launch = launch();
        assertTracked("Kezdőoldal", "GEMIUS_LAUNCH_ID_PLACEHOLDER");
        assertTracked("Betegség csoportok lista", "GEMIUS_GROUPS_ID_PLACEHOLDER");
        assertTrue(logged("Please use activateApp(Application)"));

        ((TabHost) launch.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTracked("Tünetek lista", "YOUR_GEMIUS_IDENTIFIER");

        // The sickness list screen for id "1" needs the eight sicknesses cached first.
        awaitCount(ViewModelCache.SICKNESS_VIEW_MODEL, 8);
        Robolectric.buildActivity(SicknessListActivity.class, SicknessListActivity.newInstance("1")).setup();
        assertTracked("Betegség lista", "GEMIUS_IDENTIFIER_PLACEHOLDER");

        // This first check shows that the deactivation line comes only from the finish and pause
        // below.
        assertFalse(logged("deactivate app will be logged automatically"));
        launch.get().finish();
        launch.pause();
        assertTrue(logged("deactivate app will be logged automatically"));
    }
}
