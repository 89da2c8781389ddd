/*
 * Checks the bookmarks and about tabs of the launch screen. The first test bookmarks sicknesses
 * from their detail screens. It then checks that the bookmarks list follows these changes, that an
 * entry opens its detail screen, and that the bookmarks survive restartApp. The second test checks
 * the version label and that the notify switch both writes the preference and decides whether
 * NoticesTest.runService logs the article count.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.service.NoticesTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class TabsTest extends AppTestCase {

    /**
     * Switches tab and idles the looper so the fragment is attached. It then finds the fragment by
     * a tag equal to its class's full name and returns that fragment's view.
     */
    private static View tab(LaunchActivity activity, int index, Class<?> fragment) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    private static DetailActivity detail(String id) {
        // Builds the detail screen from the intent for the cached sickness with this id, so the
        // sickness cache must already be loaded.
        return Robolectric.buildActivity(DetailActivity.class, DetailActivity.newInstance(SicknessViewModel.getItem(id))).setup().get();
    }

    @Test
    public void bookmarksFromTheDetailPageAreListedOpenedAndKept() throws Exception {
        LaunchActivity activity = launch().get();
        // All eight sicknesses must be cached before detail() can look up ids.
        awaitCount(ViewModelCache.SICKNESS_VIEW_MODEL, 8);
        View bookmarks = tab(activity, 2, BookmarksFragment.class);
        ListView list = (ListView) bookmarks.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.empty_list).getVisibility());

        // Each click flips the button label from "Kedvencekhez" to "Kedvenc törlése".
        for (String id : new String[] {"1", "6", "3"}) {
            DetailActivity detail = detail(id);
            assertEquals("Kedvencekhez", text(detail, R.id.bookmark_button));
            detail.findViewById(R.id.bookmark_button).performClick();
            assertEquals("Kedvenc törlése", text(detail, R.id.bookmark_button));
        }
        // Removed again from its page.
        detail("3").findViewById(R.id.bookmark_button).performClick();
        // Idling lets the bookmarks list refresh before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.empty_list).getVisibility());
        assertEquals("Asztma", list.getAdapter().getItem(0).toString());
        assertEquals("Ekcéma", list.getAdapter().getItem(1).toString());

        // The click only records the started intent; the screen is then built from that intent and
        // already shows the entry as bookmarked.
        shadowOf(list).performItemClick(1);
        DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Ekcéma", text(opened, R.id.title));
        assertEquals("Kedvenc törlése", text(opened, R.id.bookmark_button));

        // Kept across a new start.
        restartApp();
        LaunchActivity again = launch().get();
        ListView kept = (ListView) tab(again, 2, BookmarksFragment.class).findViewById(R.id.listview);
        assertEquals(2, kept.getAdapter().getCount());
        assertEquals("Ekcéma", kept.getAdapter().getItem(1).toString());
    }

    @Test
    public void aboutShowsTheVersionAndItsSwitchRulesTheArticleService() throws Exception {
        LaunchActivity activity = launch().get();
        View about = tab(activity, 3, AboutFragment.class);
        assertEquals("Verzió: 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        SwitchCompat notify = (SwitchCompat) about.findViewById(R.id.notify_switch);
        // The switch starts on.
        assertTrue(notify.isChecked());
        notify.performClick();
        assertFalse(ApplicationPreferences.isNotifySicknessArticles());
        NoticesTest.runService();
        // With the switch off, the service run logs no article count.
        assertFalse(logged("Number of aticles"));

        notify.performClick();
        assertTrue(ApplicationPreferences.isNotifySicknessArticles());
        NoticesTest.runService();
        assertTrue(logged("Number of aticles"));
    }
}
