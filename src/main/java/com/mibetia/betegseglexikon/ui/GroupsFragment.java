/*
 * Shows the list of sickness groups together with a search box that filters items from every group
 * into a suggestion list. The host activity must implement both selection listeners, which
 * onAttach checks. onCreate subscribes to the sickness view model and sets the shared
 * mShowProgress flag. It sets the flag at once when online with an empty model, or when offline it
 * waits for a connectivity broadcast that reports a connection. onCreateView reads the flag for
 * the first progress bar state, and the model observer later clears it and calls updateUI. Back
 * presses and tab changes clear the search text, and the text watcher then hides the suggestions.
 */
package com.mibetia.betegseglexikon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexGroup;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.DataSource;
import com.mibetia.betegseglexikon.data.models.GroupsViewModel;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.utils.StringUtils;
import com.mibetia.betegseglexikon.utils.TrackingUtil;
import com.mibetia.betegseglexikon.utils.Utils;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GroupsFragment extends Fragment {

    /**
     * Static, so one lock is shared by every GroupsFragment instance; every read and write of
     * mShowProgress happens while holding it.
     */
    private static final Object LOCK_OBJ = new Object();
    private GroupsAdapter mAdapter;
    private SuggestionAdapter<BetlexItem> mSuggestionAdapter;

    private OnGroupSelectedListener mGroupListener;
    private OnItemSelectedListener mItemListener;

    private RecyclerView mListView;
    private RecyclerView mSuggestionView;
    private EditText mSearchBox;
    /**
     * True while the sickness list is expected to load: set in onCreate when online with an empty
     * model, or by the connectivity receiver once connected, and cleared only by
     * mSicknessesObserver. onCreateView reads it to pick the initial progress bar visibility.
     */
    private AtomicBoolean mShowProgress;
    /**
     * Registered in onCreate while offline; unregistered on the first connected event or in
     * onDestroy.
     */
    private BroadcastReceiver mConnectedReceiver;

    /**
     * Runs whenever the sickness view model notifies its observers: it ends the loading state,
     * then updateUI hides the progress bar and shows the empty-list view only if the model still
     * has no entries.
     */
    private Observer mSicknessesObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            synchronized (LOCK_OBJ) {
                mShowProgress.set(false);
            }
            updateUI();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listeners; a host missing either fails here at
        // attach time with a message naming the interface, rather than on the first click.
        try {
            mGroupListener = (OnGroupSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnGroupSelectedListener.class.getSimpleName());
        }
        try {
            mItemListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnItemSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowProgress = new AtomicBoolean();
        // The observer is added before the online check, so a load finishing at any point after
        // creation still clears the progress state; onDestroy removes it again.
        SicknessViewModel model = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        model.addObserver(mSicknessesObserver);
        // Online with no sicknesses in the model marks the fragment as loading; online with data
        // already present leaves the flag false.
        if(Utils.isOnline()) {
            if(model.getCount() == 0) {
                synchronized (LOCK_OBJ) {
                    mShowProgress.set(true);
                }
            }
        } else {
            // Offline: waits for a broadcast whose networkInfo extra reports CONNECTED, then marks
            // loading, unregisters this one-shot receiver and, if the view exists, swaps the
            // empty-list view for the progress bar until the observer fires.
            getActivity().registerReceiver(mConnectedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();

                    if (extras != null) {
                        NetworkInfo netinfo = (NetworkInfo) extras.get("networkInfo");

                        if (netinfo != null) {
                            if (netinfo.getState() == NetworkInfo.State.CONNECTED) {
                                synchronized (LOCK_OBJ) {
                                    mShowProgress.set(true);
                                }
                                getActivity().unregisterReceiver(this);
                                mConnectedReceiver = null;
                                View v = getView();
                                if(v != null) {
                                    v.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.empty_list).setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        mAdapter = new GroupsAdapter();

        // The suggestion source searches every item of every group in the groups view model and
        // returns the matches sorted by mResultsComparator.
        mSuggestionAdapter = new SuggestionAdapter<>(new DataSource<BetlexItem>() {
            private Comparator<BetlexItem> mResultsComparator = new Comparator<BetlexItem>() {
                @Override
                public int compare(BetlexItem left, BetlexItem right) {
                    // Titles starting with the constraint's first letter sort before all others,
                    // and within each of the two sets the order is StringUtils.compare on
                    // lowercased titles after convertNonAscii. For constraint "ma" and titles
                    // Mumps, Asthma, Malaria, Asthma goes last and Mumps and Malaria follow that
                    // compare. The constraint and every title must be non-empty, since charAt(0)
                    // throws otherwise; the text watcher only filters non-empty text.
                    char constraintFirstChar = Character.toLowerCase(mConstraint.charAt(0));
                    char leftFirstLetter = Character.toLowerCase(left.title.charAt(0));
                    char rightFirstLetter = Character.toLowerCase(right.title.charAt(0));

                    if(leftFirstLetter != constraintFirstChar) {
                        if(rightFirstLetter == constraintFirstChar) {
                            return 1;
                        }
                    } else {
                        if(rightFirstLetter == constraintFirstChar) {
                            return StringUtils.compare(StringUtils.convertNonAscii(left.title.toLowerCase()), StringUtils.convertNonAscii(right.title.toLowerCase()));
                        } else {
                            return -1;
                        }
                    }

                    return StringUtils.compare(StringUtils.convertNonAscii(left.title.toLowerCase()), StringUtils.convertNonAscii(right.title.toLowerCase()));
                }
            };

            // Lowercased constraint of the current getData call, read by the comparator while that
            // call sorts.
            private String mConstraint;

            @Override
            public List<BetlexItem> getData(CharSequence constraint) {
                List<BetlexItem> data = new ArrayList<>();
                mConstraint = constraint.toString().toLowerCase();

                GroupsViewModel model = (GroupsViewModel) ViewModelCache.getViewModel(ViewModelCache.GROUPS_VIEW_MODEL);

                int length = model.getCount();

                for (int i = 0; i < length; i++) {
                    BetlexGroup group = model.getItem(i);

                    // Case-insensitive substring match on the title; an item contained in several
                    // groups is added once for each group.
                    for(BetlexItem item : group.items) {
                        if (item.title.toLowerCase().contains(mConstraint)) {
                            data.add(item);
                        }
                    }
                }

                Collections.sort(data, mResultsComparator);

                return data;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_groups, viewGroup, false);
        // Records a screen view with both tracking services each time the view is created.
        TrackingUtil.trackScreenAnalytics("Betegs\u00e9g csoportok lista");
        TrackingUtil.trackScreenGemius("GEMIUS_GROUPS_ID_PLACEHOLDER");
        synchronized (LOCK_OBJ) {
            // Sets only the initial visibility; later changes come from updateUI and the
            // connectivity receiver.
            view.findViewById(R.id.progressbar).setVisibility(mShowProgress.get() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchBox = (EditText) view.findViewById(R.id.search_box);
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text hides the suggestion list, and any other text shows it and filters
                // again, so emptying the box through clearSuggestion is also how suggestions get
                // hidden.
                if(TextUtils.isEmpty(s)) {
                    hideSuggestions();
                } else {
                    showSuggestions(s.toString());
                }
            }
        });
        ViewUtils.setTypeface(mSearchBox, Typefaces.Light);

        mListView = (RecyclerView)view.findViewById(R.id.listview);
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mListView.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are logged and ignored, and advert rows in the group list are
                // not selectable.
                if(position < 0) {
                    Log.e("ERR", "Position cannot be less than 0! It's " + position);
                    return;
                }

                if(mAdapter.isAdvertPosition(position)) {
                    return;
                }

                notifyGroupSelection(mAdapter.getItem(position));
            }
        }));
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSuggestionView = (RecyclerView)view.findViewById(R.id.suggestion_view);
        mSuggestionView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mSuggestionView.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position < 0) {
                    Log.e("ERR", "Position cannot be less than 0! It's " + position);
                    return;
                }

                notifyItemSelection(mSuggestionAdapter.getItem(position));
            }
        }));
        mSuggestionView.setHasFixedSize(true);
        mSuggestionView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Offline, nothing will clear the progress state, so the view is settled at once: the
        // progress bar is hidden and the empty-list view shows if there are no sicknesses.
        if(!Utils.isOnline()) {
            updateUI();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapters are attached here, after onViewCreated has looked up both RecyclerViews.
        mListView.setAdapter(mAdapter);
        mSuggestionView.setAdapter(mSuggestionAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listeners cleared, notifyGroupSelection and notifyItemSelection do nothing
        // while the fragment is detached.
        mItemListener = null;
        mGroupListener = null;
    }

    @Override
    public void onDestroy() {
        SicknessViewModel model = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        // Stops the shared view model from calling updateUI on this destroyed fragment; a receiver
        // still waiting for connectivity is unregistered too.
        model.deleteObserver(mSicknessesObserver);
        if (mConnectedReceiver != null) {
            getActivity().unregisterReceiver(mConnectedReceiver);
            mConnectedReceiver = null;
        }
        super.onDestroy();
    }

    public void notifyGroupSelection(BetlexGroup group) {
        if(mGroupListener != null) {
            mGroupListener.onGroupSelected(group);
        }
    }

    public void notifyItemSelection(BetlexItem item) {
        if(mItemListener != null) {
            mItemListener.onItemSelected(item);
        }
    }

    private void clearSuggestion() {
        mSearchBox.setText("");
    }

    private void hideSuggestions() {
        mSuggestionView.setVisibility(View.INVISIBLE);
    }

    private void showSuggestions(String constraint) {
        mSuggestionView.setVisibility(View.VISIBLE);
        mSuggestionAdapter.filter(constraint);
    }

    /**
     * Returns true when the back press was used to clear an open suggestion list, which the text
     * watcher then hides. Returns false, leaving back to the activity, when the list is hidden or
     * the view was not yet created.
     */
    public boolean onBackPressed() {
        if(mSuggestionView != null && mSuggestionView.getVisibility() == View.VISIBLE) {
            clearSuggestion();
            return true;
        }
        return false;
    }
    /**
     * Clears an open search when the user switches tabs; the activity's tab-change listener calls
     * this.
     */
    public void onTabChanged() {
        if(mSuggestionView != null && mSuggestionView.getVisibility() == View.VISIBLE) {
            clearSuggestion();
        }
    }

    /**
     * Does nothing once the view is gone, because the observer can fire outside the view's
     * lifetime.
     */
    private void updateUI() {
        View v = getView();

        if(v != null) {
            v.findViewById(R.id.progressbar).setVisibility(View.GONE);

            SicknessViewModel model = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);

            if(model.getCount() == 0) {
                v.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.empty_list).setVisibility(View.INVISIBLE);
            }
        }
    }

}
