/*
 * Lists either the sicknesses of one group or those matching a set of chosen symptoms, depending
 * on which extra the launching intent carries. A tapped row opens a detail screen. onCreate
 * inflates the layout, reports the screen to tracking and creates an empty adapter. onPostCreate
 * then sets up the header, fills the adapter from GroupsViewModel or SicknessViewModel, and only
 * then attaches it to the RecyclerView. Taps reach onItemSelected only for non-advert positions.
 */
package com.mibetia.betegseglexikon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexGroup;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.models.GroupsViewModel;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.utils.TrackingUtil;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Activity which shows sickness list of the selected group or of the selected symptoms.
 */
public class SicknessListActivity extends AppCompatActivity {

    /**
     * Prefixing keys with the class name keeps these extras from colliding with other keys in the
     * same intent.
     */
    private final static String EXTRA_BASE = SicknessListActivity.class.getName() + "::";

    private static final String EXTRA_GROUP_ID = EXTRA_BASE + "GroupId";
    private static final String EXTRA_SELECTED_SYMPTOMS = EXTRA_BASE + "SelectedSymptoms";


    /**
     * Returns a new instance of SicknessListActivity with given parameters.
     *
     * @param groupId The group which contains sickness items.
     * @return New instance.
     */
    public static Intent newInstance(String groupId) {
        Intent intent = new Intent(Application.getContext(), SicknessListActivity.class);

        intent.putExtra(EXTRA_GROUP_ID, groupId);

        return intent;
    }

    /**
     * ArrayList is Serializable, so this resolves to the Serializable putExtra overload. Its
     * elements must also be serializable when the intent is marshalled.
     */
    public static Intent newInstance(ArrayList<BetlexSymptom> selectedSymptoms) {
        Intent intent = new Intent(Application.getContext(), SicknessListActivity.class);

        intent.putExtra(EXTRA_SELECTED_SYMPTOMS, selectedSymptoms);

        return intent;
    }

    private SicknessAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sickness_list);

        TrackingUtil.trackScreenAnalytics("Betegség lista");
        TrackingUtil.trackScreenGemius("GEMIUS_IDENTIFIER_PLACEHOLDER");

        mAdapter = new SicknessAdapter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Setup header
        TextView headerView = (TextView) findViewById(R.id.header);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header closes the screen, acting as a back control.
                finish();
            }
        });

        ViewUtils.setTypeface(headerView, Typefaces.Bold);

        // Get group id.
        Intent intent = getIntent();

        // A group id takes precedence; any intent without one is treated as a symptom search.
        if( intent.hasExtra(EXTRA_GROUP_ID)) {

            BetlexGroup group = GroupsViewModel.getGroup(intent.getStringExtra(EXTRA_GROUP_ID));

            // An unknown group id leaves the header text unset and the list holding only its
            // advert row.
            if( group != null) {
                // Set header title to parent group name.
                headerView.setText(group.title);
                // Load sickess items into the adapter.
                mAdapter.addAll(group.items);
            }
        } else {
            // Results from symptoms.
            headerView.setText(R.string.results_title);
            Bundle bundle = intent.getExtras();
            // Read back through the generic Bundle.get and cast, matching the Serializable extra
            // written by the symptom-list newInstance.
            ArrayList<BetlexSymptom> selectedSymptoms = (ArrayList<BetlexSymptom>) bundle.get(EXTRA_SELECTED_SYMPTOMS);
            mAdapter.addAll(SicknessViewModel.findSicknessesBySymptoms(selectedSymptoms));
        }

        RecyclerView listView = (RecyclerView) findViewById(R.id.listview);
        listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        listView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Don't do any action if the current list item is an advert
                if(!mAdapter.isAdvertPosition(position)) {
                    // Advert slots are skipped because getItem has no backing item for them.
                    onItemSelected(mAdapter.getItem(position));
                }
            }
        }));
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(SicknessListActivity.this));
        // The adapter is attached only after it has been filled, so the first layout shows every
        // row without any notify call.
        listView.setAdapter(mAdapter);
    }

    /**
     * Called when an item selected.
     * Launches detail activity.
     *
     * @param item Sickess item.
     */
    public void onItemSelected(BetlexItem item) {
        startActivity(DetailActivity.newInstance(item));
    }
}
