/*
 * Shows the symptom list with section headers, a search box with suggestions, and a grid of
 * selected symptoms whose matching-sickness count appears on a results button. Symptoms come from
 * the cached SymptomsViewModel: one observer refills the sectioned list, another clears the
 * progress bar once loading finishes, and a sickness-model observer redraws the selected grid.
 * Picking a symptom from the list or from a suggestion goes through notifySymptomSelection, and
 * the results button passes the selected set to the hosting activity. Observers and the
 * connectivity receiver are added in onCreate or onViewCreated and removed in onDestroy or
 * onDestroyView, so each pair must stay matched.
 */
package com.mibetia.betegseglexikon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.DataSource;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.SymptomsViewModel;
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

public class SymptomsFragment extends Fragment implements Sectionizer, View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static, so every instance of this fragment shares this lock around mShowProgress.
     */
    private final static Object LOCK_OBJ = new Object();
    private RecyclerView mListView;
    private RecyclerView mSuggestionView;
    private View mResultsButton;
    private EditText mSearchBox;
    private OnSymptomsSelectedListener mListener;
    private SelectedSymptomsAdapter mSelectedSymptomsAdapter;
    private SymptomsAdapter mAdapter;
    private SuggestionAdapter<BetlexSymptom> mSuggestionAdapter;
    private SectionedRecyclerViewAdapter mSectionsAdapter;
    private Observer mSymptomsChanged = new Observer()
    {
        @Override
        public void update(Observable observable, Object arg)
        {
            // Copies every model item, in model order, into the section adapter, which was given
            // this fragment as its Sectionizer.
            SymptomsViewModel model = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
            ArrayList<Object> symptoms = new ArrayList<>();

            for (int i = 0; i < model.getCount(); i++)
            {
                symptoms.add(model.getItem(i));
            }

            mSectionsAdapter.setSections(symptoms);
        }
    };
    private Observer mSymptomsLoadedObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object arg)
        {
            synchronized (LOCK_OBJ)
            {
                // Cleared so that a view created later starts without the progress bar.
                mShowProgress.set(false);
            }

            updateUI();
        }
    };
    private Observer mSicknessesObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object arg)
        {
            // Redraws the selected-symptoms grid whenever the sickness model notifies.
            mSelectedSymptomsAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Whether onCreateView shows the progress bar; it is set when a load is expected and cleared
     * when the load observer fires.
     */
    private AtomicBoolean mShowProgress;
    /**
     * Registered in onCreate while offline; unregistered on the first connected event or in
     * onDestroy.
     */
    private BroadcastReceiver mConnectedReceiver;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host activity must implement OnSymptomsSelectedListener; the rethrown exception
            // names the activity.
            mListener = (OnSymptomsSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement " + OnSymptomsSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mShowProgress = new AtomicBoolean();
        // Stays registered for the fragment's whole life and is removed in onDestroy, so a load
        // that finishes while there is no view still clears the progress flag.
        SymptomsViewModel symptomsModel = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
        symptomsModel.addObserver(mSymptomsLoadedObserver);


        if (!Utils.isOnline())
        {
            // Show the progress bar again once the network comes back
            getActivity().registerReceiver(mConnectedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The extras carry the NetworkInfo; a broadcast with no extras, or with any
                    // state other than CONNECTED, is ignored.
                    if (intent.getExtras() != null)
                    {
                        NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

                        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
                        {
                            synchronized (LOCK_OBJ)
                            {
                                mShowProgress.set(true);
                            }

                            // Unregistered after the first connection and the field nulled, so
                            // onDestroy does not unregister it a second time.
                            getActivity().unregisterReceiver(this);
                            mConnectedReceiver = null;

                            View rootView = getView();

                            if (rootView != null)
                            {
                                // With a view present, the progress bar replaces the empty-list
                                // message while the data loads.
                                rootView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.empty_list).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        else if (symptomsModel.getCount() == 0)
        {
            // Online with an empty model: a load is expected, so the progress bar starts visible.
            synchronized (LOCK_OBJ)
            {
                mShowProgress.set(true);
            }
        }

        SicknessViewModel sicknessViewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        sicknessViewModel.addObserver(mSicknessesObserver);

        mAdapter = new SymptomsAdapter();

        mSectionsAdapter = new SectionedRecyclerViewAdapter(getActivity(), R.layout.list_item_section, R.id.textview, mAdapter, this);

        // The observer recounts the sicknesses matching the selected symptoms and writes that
        // number on the results button; it uses mResultsButton, which is set only in
        // onViewCreated.
        mSelectedSymptomsAdapter = new SelectedSymptomsAdapter(new Observer()
        {
            @Override
            public void update(Observable observable, Object arg)
            {
                ArrayList<BetlexItem> betlexItems = SicknessViewModel.findSicknessesBySymptoms(mSelectedSymptomsAdapter.getSelectedSymptoms());
                int count = betlexItems.size();

                TextView countView = (TextView) mResultsButton.findViewById(R.id.results_count);
                countView.setText(String.valueOf(count));
            }
        });

        mSuggestionAdapter = new SuggestionAdapter<BetlexSymptom>(new DataSource<BetlexSymptom>()
        {
            // Lower-cased text of the latest query, written by getData and read by the comparator,
            // which looks only at its first character.
            private String mConstraint;

            // Titles starting with the typed letter come first, the rest is ordered alphabetically
            private Comparator<BetlexSymptom> mResultsComparator = new Comparator<BetlexSymptom>()
            {
                @Override
                public int compare(BetlexSymptom one, BetlexSymptom another)
                {
                    // The constraint must be non-empty; the fragment only filters non-empty text.
                    // Example with query fej and matches Lázas fejfájás, Fejfájás and Arc fejtetű:
                    // Fejfájás comes first because it starts with f, and the other two follow in
                    // the order StringUtils.compare gives for their lower-cased, convertNonAscii
                    // titles.
                    char c = Character.toLowerCase(mConstraint.charAt(0));

                    if (Character.toLowerCase(one.title.charAt(0)) == c)
                    {
                        if (Character.toLowerCase(another.title.charAt(0)) == c)
                        {
                            return StringUtils.compare(StringUtils.convertNonAscii(one.title.toLowerCase()), StringUtils.convertNonAscii(another.title.toLowerCase()));
                        }
                        else
                        {
                            return -1;
                        }
                    }
                    else
                    {
                        if (Character.toLowerCase(another.title.charAt(0)) == c)
                        {
                            return 1;
                        }
                        else
                        {
                            return StringUtils.compare(StringUtils.convertNonAscii(one.title.toLowerCase()), StringUtils.convertNonAscii(another.title.toLowerCase()));
                        }
                    }
                }
            };

            @Override
            public List<BetlexSymptom> getData(CharSequence constraint)
            {
                List<BetlexSymptom> result = new ArrayList<>();

                // Case-insensitive substring match over every model symptom; the matches are then
                // sorted by mResultsComparator.
                mConstraint = constraint.toString().toLowerCase();

                SymptomsViewModel model = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);

                int count = model.getCount();

                for (int i = 0; i < count; i++)
                {
                    BetlexSymptom symptom = model.getItem(i);

                    if (symptom.title.toLowerCase().contains(mConstraint))
                    {
                        result.add(symptom);
                    }
                }

                Collections.sort(result, mResultsComparator);

                return result;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_symptoms, container, false);

        TrackingUtil.trackScreenAnalytics("Tünetek lista");
        TrackingUtil.trackScreenGemius("YOUR_GEMIUS_IDENTIFIER");

        synchronized (LOCK_OBJ)
        {
            // The flag is read under the same lock it is written under; the bar shows only while a
            // load is still expected.
            rootView.findViewById(R.id.progressbar).setVisibility(mShowProgress.get() ? View.VISIBLE : View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mSearchBox = (EditText) view.findViewById(R.id.search_box);
        // Empty text hides the suggestions and anything else shows them and re-filters, so
        // emptying the box through clearSuggestion also hides them.
        mSearchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(s))
                {
                    hideSuggestions();
                }
                else
                {
                    showSuggestions(s.toString());
                }
            }
        });
        ViewUtils.setTypeface(mSearchBox, Typefaces.Light);

        GridView selectedSymptomsView = (GridView) view.findViewById(R.id.selected_symptoms);
        selectedSymptomsView.setOnItemClickListener(this);
        selectedSymptomsView.setAdapter(mSelectedSymptomsAdapter);

        mResultsButton = view.findViewById(R.id.results_button);
        mResultsButton.setOnClickListener(this);
        ViewUtils.setTypeface((TextView) mResultsButton.findViewById(R.id.results_count), Typefaces.Bold);
        ViewUtils.setTypeface((TextView) mResultsButton.findViewById(R.id.results_text), Typefaces.Light);

        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mListView.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Row positions include section headers. They are mapped to SymptomsAdapter
                // positions, and negative results and advert rows are not selectable.
                int pos = mSectionsAdapter.sectionedPositionToPosition(position);

                if (pos >= 0 && !mAdapter.isAdvertPosition(pos))
                {
                    notifySymptomSelection(mAdapter.getItem(pos));
                }
            }
        }));
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSuggestionView = (RecyclerView) view.findViewById(R.id.suggestion_view);
        mSuggestionView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mSuggestionView.addOnItemTouchListener(new ItemClickListener(getActivity(), new ItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (position < 0)
                {
                    Log.e("ERR", "Position cannot be less than 0! It's "+ position);
                }
                else
                {
                    // Hides the keyboard, selects the symptom, then empties the search box, which
                    // hides the suggestion list through the text listener.
                    ViewUtils.hideKeyboard(mSearchBox);
                    notifySymptomSelection(mSuggestionAdapter.getItem(position));

                    clearSuggestion();
                }
            }
        }));
        mSuggestionView.setHasFixedSize(true);
        mSuggestionView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SymptomsViewModel symptomsModel = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
        // Added per view and removed in onDestroyView; run once, as the model may have changed
        // while there was no view.
        symptomsModel.addObserver(mSymptomsChanged);
        mSymptomsChanged.update(symptomsModel, null);

        mSelectedSymptomsAdapter.notifyDataSetChanged();

        // Offline, updateUI runs now rather than waiting for the load observer; it hides the
        // progress bar and shows the empty message when there are no symptoms.
        if (!Utils.isOnline())
        {
            updateUI();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Adapters are attached here, after onViewCreated has found both RecyclerViews.
        mListView.setAdapter(mSectionsAdapter);
        mSuggestionView.setAdapter(mSuggestionAdapter);
    }

    @Override
    public void onDestroyView()
    {
        SymptomsViewModel symptomsModel = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
        // Matches the addObserver in onViewCreated, so the section adapter is not refilled while
        // there is no view.
        symptomsModel.deleteObserver(mSymptomsChanged);

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onDestroy()
    {
        SymptomsViewModel symptomsModel = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
        // Removes the observers added in onCreate, and the connectivity receiver if no connection
        // arrived.
        symptomsModel.deleteObserver(mSymptomsLoadedObserver);


        SicknessViewModel sicknessViewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        sicknessViewModel.deleteObserver(mSicknessesObserver);

        if (mConnectedReceiver != null)
        {
            getActivity().unregisterReceiver(mConnectedReceiver);
            mConnectedReceiver = null;
        }

        super.onDestroy();
    }

    public void notifySymptomSelection(BetlexSymptom betlexSymptom)
    {
        // Both list clicks and suggestion clicks come through here; the selected-symptoms
        // adapter's change handles the symptom, then the grid is redrawn.
        mSelectedSymptomsAdapter.change(betlexSymptom);
        mSelectedSymptomsAdapter.notifyDataSetChanged();
    }

    @Override
    public String getSectionTitle(Object object)
    {
        BetlexSymptom item = (BetlexSymptom) object;

        // The section title is the first character of the title passed through convertNonAscii,
        // upper-cased as a String.
        return Character.toString(StringUtils.convertNonAscii(item.title.charAt(0))).toUpperCase();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mResultsButton)
        {
            // mListener is null after onDetach, so clicks then do nothing.
            if (mListener != null)
            {
                mListener.onSymptomsSelected(mSelectedSymptomsAdapter.getSelectedSymptoms());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A tap on a selected symptom passes it to change again, the same call that was used to
        // select it.
        BetlexSymptom symptom = (BetlexSymptom) mSelectedSymptomsAdapter.getItem(position);
        mSelectedSymptomsAdapter.change(symptom);

        mSelectedSymptomsAdapter.notifyDataSetChanged();
    }

    private void clearSuggestion()
    {
        mSearchBox.setText("");
    }

    private void hideSuggestions()
    {
        mSuggestionView.setVisibility(View.INVISIBLE);
    }

    private void showSuggestions(String query)
    {
        mSuggestionView.setVisibility(View.VISIBLE);
        mSuggestionAdapter.filter(query);
    }

    public boolean onBackPressed()
    {
        // Returns true when it used the back press to clear an open suggestion list; false lets
        // the caller handle it.
        if (mSuggestionView != null && mSuggestionView.getVisibility() == View.VISIBLE)
        {
            clearSuggestion();

            return true;
        }

        return false;
    }

    public void onTabChanged()
    {
        // Clears the suggestions the same way as onBackPressed, without reporting whether anything
        // was closed.
        if (mSuggestionView != null && mSuggestionView.getVisibility() == View.VISIBLE)
        {
            clearSuggestion();
        }
    }

    /**
     * Called from the load observer and, when offline, from onViewCreated; without a view it does
     * nothing.
     */
    private void updateUI()
    {
        View rootView = getView();

        if (rootView != null)
        {
            rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);

            // The adapter always counts its advert rows, so only those left means no symptoms.
            if (mAdapter.getItemCount() == SymptomsAdapter.sAdvertPositions.length)
            {
                rootView.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
            }
            else
            {
                rootView.findViewById(R.id.empty_list).setVisibility(View.GONE);
            }
        }
    }
}
