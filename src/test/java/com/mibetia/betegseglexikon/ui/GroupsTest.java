/*
 * Tests of the groups tab and search on the launch screen. The first test walks from the groups
 * list to a sickness list, checking row texts and bookmark marks, and then on to a detail page. It
 * also checks that the advert in row 0 opens nothing. The second test types queries into the
 * search box and checks the order and highlighting of suggestions, and that back or a tab change
 * clears the search without leaving the screen.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupsTest extends AppTestCase {

    @Test
    public void groupsOpenTheirSicknessesWhichOpenTheDetailPage() throws Exception {
        LaunchActivity activity = launch().get();
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.listview);
        awaitItems(groups, 4);

        // Position 0 is the advert, so the four items are one advert row plus three groups at
        // positions 1 to 3.
        assertTrue(((GroupsAdapter) groups.getAdapter()).isAdvertPosition(0));
        assertEquals("Bőrbetegségek", rowText(groups, 1));
        assertEquals("Légzőszervi betegségek", rowText(groups, 2));
        assertEquals("Szív- és érrendszeri betegségek", rowText(groups, 3));

        // The advert row is no group.
        tap(groups, 0);
        // A tap on the advert row must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL)).add(SicknessViewModel.getItem("7"));
        tap(groups, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SicknessListActivity list = Robolectric.buildActivity(SicknessListActivity.class, intent).setup().get();
        assertEquals("Bőrbetegségek", ((TextView) list.findViewById(R.id.header)).getText().toString());
        RecyclerView sicknesses = (RecyclerView) list.findViewById(R.id.listview);
        // Again an advert row plus three sicknesses, so sickness i sits at row i + 1.
        assertEquals(4, sicknesses.getAdapter().getItemCount());
        String[] titles = {"Ekcéma", "Övsömör", "Pikkelysömör"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowText(sicknesses, i + 1));
            // Unmarked rows hide the bookmark as INVISIBLE, not GONE.
            int marked = titles[i].equals("Övsömör") ? View.VISIBLE : View.INVISIBLE;
            assertEquals(marked, row(sicknesses, i + 1).findViewById(R.id.bookmark_view).getVisibility());
        }

        // Row 3 is the third sickness, Pikkelysömör.
        tap(sicknesses, 3);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Pikkelysömör", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void searchShowsHighlightedMatchesThoseStartingWithTheFirstLetterFirst() throws Exception {
        LaunchActivity activity = launch().get();
        awaitItems((RecyclerView) activity.findViewById(R.id.listview), 4);
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestion_view);

        // For "Sz", the match that starts with the letters comes first (szívritmuszavar), ahead of
        // asztma and érelmeszesedés, which only contain them. The suggestions are lowercase.
        box.setText("Sz");
        AppHost.await(() -> suggestions.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("szívritmuszavar", rowText(suggestions, 0));
        assertEquals("asztma", rowText(suggestions, 1));
        assertEquals("érelmeszesedés", rowText(suggestions, 2));
        Spanned first = (Spanned) ((TextView) row(suggestions, 0).findViewById(R.id.textview)).getText();
        ForegroundColorSpan[] highlights = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        // "sz" occurs twice in szívritmuszavar, so there are two highlight spans. The first covers
        // the lowercase "sz", so matching ignores case.
        assertEquals(2, highlights.length);
        assertEquals("sz", first.subSequence(first.getSpanStart(highlights[0]), first.getSpanEnd(highlights[0])).toString());

        // Row 1 is asztma, which opens the Asztma detail page.
        tap(suggestions, 1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Asztma", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // Back with suggestions open only clears them.
        activity.onBackPressed();
        // Back with suggestions showing empties the box, hides the list and does not finish the
        // activity.
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
        assertFalse(activity.isFinishing());

        // So does a change of tabs.
        box.setText("as");
        // The settle lets the "as" query take effect before the tab changes, so the clearing is
        // tested against shown suggestions.
        AppHost.settle(Duration.ofSeconds(1));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
    }
}
