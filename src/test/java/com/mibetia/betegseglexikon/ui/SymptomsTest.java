/*
 * Drives the symptom tab of the launch screen under Robolectric. It waits for the sectioned
 * symptom list to load and checks its row order, then taps rows, grid cells and a search
 * suggestion while checking the selected-symptom grid and the live result count. Twice it presses
 * the results button and builds the SicknessListActivity from the recorded intent to check the
 * listed sicknesses. The steps depend on each other, because each selection carries over to the
 * next step.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SymptomsTest extends AppTestCase {

    @Test
    public void selectedSymptomsCountAndListTheSicknessesHavingAllOfThem() throws Exception {
        LaunchActivity activity = launch().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Running the main looper lets the tab switch finish its pending work before the list is
        // looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        // Ten symptoms, nine letter headers, one advert row first.
        awaitItems(list, 20);
        SectionedRecyclerViewAdapter sections = (SectionedRecyclerViewAdapter) list.getAdapter();
        // The first row, the advert, maps to position 0 of the wrapped data.
        assertEquals(0, sections.sectionedPositionToPosition(0));
        String[] rows = {"B", "Bőrpír", "F", "Fáradékonyság", "Fejfájás", "K", "Köhögés", "L", "Láz", "M",
                "Mellkasi fájdalom", "N", "Nehézlégzés", "O", "Ödéma", "S", "Szédülés", "V", "Viszketés"};
        // The row index is i + 1 because row 0 holds the advert.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(list, i + 1));
        }

        TextView count = (TextView) activity.findViewById(R.id.results_count);
        GridView selected = (GridView) activity.findViewById(R.id.selected_symptoms);
        // A header selects nothing.
        tap(list, 16);
        assertEquals(0, selected.getAdapter().getCount());
        // Row 17 is rows[16], "Szédülés", and row 5 is rows[4], "Fejfájás". The grid keeps tap
        // order, so Szédülés comes first.
        tap(list, 17);
        tap(list, 5);
        assertEquals(2, selected.getAdapter().getCount());
        assertEquals("Szédülés", selected.getAdapter().getItem(0).toString());
        // Magas vérnyomás and Érelmeszesedés have both.
        assertEquals("2", count.getText().toString());

        activity.findViewById(R.id.results_button).performClick();
        SicknessListActivity results = Robolectric.buildActivity(SicknessListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Találatok", ((TextView) results.findViewById(R.id.header)).getText().toString());
        RecyclerView found = (RecyclerView) results.findViewById(R.id.listview);
        // Three rows hold two sicknesses: the names sit at rows 1 and 2, so row 0 is an extra
        // leading row.
        assertEquals(3, found.getAdapter().getItemCount());
        assertEquals("Érelmeszesedés", rowText(found, 1));
        assertEquals("Magas vérnyomás", rowText(found, 2));

        // A tap in the grid removes that symptom.
        selected.performItemClick(null, 1, 1);
        assertEquals(1, selected.getAdapter().getCount());
        assertEquals("3", count.getText().toString());

        // A picked suggestion is added, and the suggestions close.
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestion_view);
        box.setText("bőr");
        // The suggestions can fill in after setText returns, so the test polls until exactly one
        // matches.
        AppHost.await(() -> suggestions.getAdapter().getItemCount() == 1);
        tap(suggestions, 0);
        // Bőrpír is added after Szédülés, and no sickness has both symptoms.
        assertEquals("Bőrpír", selected.getAdapter().getItem(1).toString());
        assertEquals("0", count.getText().toString());
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
        assertEquals("", box.getText().toString());

        // Nothing selected lists every sickness.
        selected.performItemClick(null, 0, 0);
        // The first click removes Szédülés and moves Bőrpír to position 0, so the second click at
        // 0 empties the grid.
        selected.performItemClick(null, 0, 0);
        assertEquals("8", count.getText().toString());
        activity.findViewById(R.id.results_button).performClick();
        results = Robolectric.buildActivity(SicknessListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Nine rows for eight sicknesses, counting the same leading row as above.
        assertEquals(9, ((RecyclerView) results.findViewById(R.id.listview)).getAdapter().getItemCount());
    }
}
