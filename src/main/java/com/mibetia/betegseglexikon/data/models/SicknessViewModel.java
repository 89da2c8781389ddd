/*
 * Keeps the sickness list in step with the server, caches it in sicknesses.dat and offers static
 * lookups over the cached instance. invalidate starts a timestamp task, and handleMessage receives
 * its result through mCommHandler. Depending on that result it either loads the file or starts a
 * download whose result replaces the list. The stored timestamp is zeroed before a download and
 * set to the new value only after the download succeeds. Every notify also saves the list to the
 * file.
 */
package com.mibetia.betegseglexikon.data.models;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibetia.betegseglexikon.async.responses.SicknessesResponse;
import com.mibetia.betegseglexikon.async.responses.TimestampResponse;
import com.mibetia.betegseglexikon.async.tasks.SicknessesTask;
import com.mibetia.betegseglexikon.async.tasks.SicknessesTimestampTask;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.errors.ConnectionError;
import com.mibetia.betegseglexikon.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * MODEL for sicknesses.
 * Loads and saves the entries. Gets entries again if needed.
 * Gets latest information about entries.
 */
public class SicknessViewModel extends FileViewModel<BetlexItem> implements Handler.Callback  {
    private static final String TAG = "SicknessViewModel";
    private static final String FILENAME = "sicknesses.dat";

    private static final Comparator<BetlexItem> COMPARATOR = new Comparator<BetlexItem>() {
        @Override
        public int compare(BetlexItem lhs, BetlexItem rhs) {
            // Compares lowercased titles after StringUtils.convertNonAscii, so both titles must be
            // non-null.
            return StringUtils.compare(StringUtils.convertNonAscii(lhs.title.toLowerCase()),
                    StringUtils.convertNonAscii(rhs.title.toLowerCase()));
        }
    };

    private Handler mCommHandler;
    /**
     * Server timestamp taken from a TimestampResponse that reported a newer version; it is held
     * here until the download succeeds and is then stored in preferences.
     */
    private long mSicknessTimestamp = 0;

    public SicknessViewModel() {
        super(FILENAME);
        // A Handler built with a callback binds to the looper of the constructing thread, so task
        // results arrive in handleMessage on that thread.
        mCommHandler = new Handler(this);
    }

    /**
     * Gets item by id from cache.
     * @param id the id of the item.
     * @return found item.
     */
    public static BetlexItem getItem(String id) {
        SicknessViewModel viewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        for (BetlexItem item : viewModel.mItems) {
            if (StringUtils.isEquals(id, item.id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches sicknesses by symptoms from cache.
     * @param symptoms the symptoms to look for.
     * @return list of found items.
     */
    public static ArrayList<BetlexItem> findSicknessesBySymptoms(ArrayList<BetlexSymptom> symptoms) {
        ArrayList<BetlexItem> results = new ArrayList<>();
        SicknessViewModel sicknessViewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
        // An empty symptom list matches every cached sickness.
        if (symptoms.isEmpty()) {
            results.addAll(sicknessViewModel.mItems);
        } else {
            // Items are matched against symptom id strings, not symptom objects; e.g. ids [a, b]
            // keep an item with [a, b, c] but drop one with only [a].
            ArrayList<String> ids = new ArrayList<>();
            for (BetlexSymptom symptom : symptoms) {
                ids.add(symptom.id);
            }

            // Keeps the items that have every given symptom
            for (BetlexItem item : sicknessViewModel.mItems) {
                if (item.symptoms.containsAll(ids)) {
                    results.add(item);
                }
            }
        }

        // Sorting this new list leaves mItems in its own order.
        Collections.sort(results, COMPARATOR);
        return results;
    }

    @Override
    public void invalidate() {
        Log.i(TAG, "Invalidating");
        // Only starts the check; the list is refreshed later, when handleMessage gets the
        // timestamp result.
        new SicknessesTimestampTask(mCommHandler, 0).start();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.obj instanceof TimestampResponse) {
            TimestampResponse timeResult = (TimestampResponse) message.obj;
            Log.i(TAG, "Got TimestampResponse "
                    + ApplicationPreferences.getSicknessTimestamp() + " "
                    + timeResult.timestamp);
            if (timeResult.noError()) {
                // Downloads when no timestamp is stored (0) or the server's is newer; e.g. stored
                // 100 and server 120 downloads, while stored 120 and server 120 loads from the
                // file.
                if (ApplicationPreferences.getSicknessTimestamp() == 0
                        || ApplicationPreferences.getSicknessTimestamp() < timeResult.timestamp) {

                    mSicknessTimestamp = timeResult.timestamp;
                    Log.i(TAG, "New version available "
                            + ApplicationPreferences.getSicknessTimestamp() + " "
                            + timeResult.timestamp);
                    downloadSicknesses(timeResult);
                } else {
                    Log.i(TAG, "Loads from cache "
                            + ApplicationPreferences.getSicknessTimestamp() + " "
                            + timeResult.timestamp);
                    load();
                    notifyDataSetChanged();
                }
            } else {
                // If the timestamp request fails, the cached file is used, and only errors other
                // than connection errors are shown to the user.
                load();
                notifyDataSetChanged();
                if (!(timeResult.error instanceof ConnectionError)) {
                    timeResult.displayError();
                }
            }
        } else if (message.obj instanceof SicknessesResponse) {
            Log.i(TAG, "Got SicknessesResponse");
            SicknessesResponse result = (SicknessesResponse) message.obj;
            if (result.noError()) {
                // Commits the timestamp only on success, so a failed download leaves 0 stored and
                // the next invalidate downloads again.
                ApplicationPreferences.setSicknessTimestamp(mSicknessTimestamp);

                // clear and add are the inherited list operations and do not save; the single save
                // happens in notifyDataSetChanged.
                clear();

                for (BetlexItem item : result.sicknesses) {
                    add(item);
                }

                notifyDataSetChanged();
            } else {
                load();
                notifyDataSetChanged();
                if (!(result.error instanceof ConnectionError)) {
                    result.displayError();
                }
            }
            return true;
        }
        return false;
    }

    private void downloadSicknesses(TimestampResponse timeResult) {
        // Zeroing first means an interrupted download still leaves 0 stored, so the next check
        // downloads again.
        ApplicationPreferences.setSicknessTimestamp(0L);
        new SicknessesTask(mCommHandler, 0).start();
    }

    @Override
    public void notifyDataSetChanged() {
        // Saves before notifying, so every notify, including one after a cache load, rewrites
        // sicknesses.dat with the current list.
        save();
        super.notifyDataSetChanged();
    }
}
