/*
 * Tests the launch screen's start-up. The splash is visible until three seconds of main-looper
 * time pass. Then four tabs with fixed titles, a top icon and the light typeface are present, with
 * the groups tab current and filling with four rows. The article refresh alarm is also scheduled
 * at a half-day interval.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.service.RefreshSicknessArticlesServiceAlarmReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LaunchTest extends AppTestCase {

    @Test
    public void startShowsSplashThenFourTabsAndSetsTheArticleAlarm() throws Exception {
        LaunchActivity activity = launch().get();

        View splash = activity.findViewById(R.id.splashscreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Only virtual looper time passes here. Three seconds is enough for the splash to become
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());

        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        String[] titles = {"Lista", "Tünetek", "Kedvencek", "Névjegy"};
        Class<?>[] fragments = {GroupsFragment.class, SymptomsFragment.class, BookmarksFragment.class, AboutFragment.class};
        for (int i = 0; i < titles.length; i++) {
            // Each tab spec is tagged with its fragment's class name. Compound drawable index 1 is
            // the top one.
            TextView tab = (TextView) shadowOf(shadowOf(tabHost).getSpecByTag(fragments[i].getName())).getIndicatorAsView();
            assertEquals(titles[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
            assertEquals(Typefaces.Light, tab.getTypeface());
        }
        assertEquals(GroupsFragment.class.getName(), tabHost.getCurrentTabTag());

        // The list tab fills with the served groups after its advert row.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        awaitItems(list, 4);

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // anyMatch is used because other alarms, such as the rate prompt, are scheduled at launch
        // too.
        assertTrue(scheduled.stream().anyMatch(a -> a.getIntervalMs() == AlarmManager.INTERVAL_HALF_DAY
                && RefreshSicknessArticlesServiceAlarmReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
    }
}
