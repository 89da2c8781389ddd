/*
 * Runs the app once under Robolectric on a 360x640 dp screen, then prints each tab's label,
 * marking the selected tab, followed by every visible text in the window.
 */
package com.mibetia.betegseglexikon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.mibetia.betegseglexikon.ui.LaunchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric, its host, and prints what the screen shows. Not part of the
 * test run (no Test suffix); README.md tells how to run it against the portal stub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The providers are set up before the activity is built, as the system does before any app
        // code runs.
        AppHost.createProviders();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Lets loading on background threads finish and post its results before the screen is
        // read.
        AppHost.settle(Duration.ofSeconds(10));
        // The splash stays three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        LaunchActivity activity = controller.get();
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        System.out.println("=== " + activity.getClass().getSimpleName() + ", tabs:");
        for (Class<?> fragment : new Class<?>[] {com.mibetia.betegseglexikon.ui.GroupsFragment.class,
                com.mibetia.betegseglexikon.ui.SymptomsFragment.class, com.mibetia.betegseglexikon.ui.BookmarksFragment.class,
                com.mibetia.betegseglexikon.ui.AboutFragment.class}) {
            // Each tab is looked up by its fragment's class name, so the tab tags must be those
            // names.
            TextView indicator = (TextView) shadowOf(shadowOf(tabHost).getSpecByTag(fragment.getName())).getIndicatorAsView();
            System.out.println("  [" + indicator.getText() + "]" + (fragment.getName().equals(tabHost.getCurrentTabTag()) ? " (selected)" : ""));
        }
        System.out.println("=== screen:");
        // The multiline regex puts two spaces at the start of every line to indent the screen
        // texts.
        System.out.print(AppHost.texts(activity.getWindow().getDecorView()).replaceAll("(?m)^", "  "));
    }
}
