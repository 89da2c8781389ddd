/*
 * Keeps a sorted, file-backed list of symptoms in step with the server. invalidate starts a
 * timestamp request. Its reply reaches handleMessage through mCommHandler and either triggers a
 * full symptoms download or falls back to the saved file. A successful download replaces every
 * item and then commits the new timestamp. Each notifyDataSetChanged sorts, saves and only then
 * notifies listeners.
 */
package com.mibetia.betegseglexikon.data.models;

import android.os.Handler;
import android.os.Message;

import com.mibetia.betegseglexikon.async.responses.SymptomsResponse;
import com.mibetia.betegseglexikon.async.responses.TimestampResponse;
import com.mibetia.betegseglexikon.async.tasks.SymptomsTask;
import com.mibetia.betegseglexikon.async.tasks.SymptomsTimestampTask;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.errors.ConnectionError;
import com.mibetia.betegseglexikon.utils.StringUtils;

import java.util.Comparator;

public class SymptomsViewModel extends FileViewModel<BetlexSymptom> implements Handler.Callback {
    private static final String FILENAME = "symptoms.dat";
    /**
     * Created with this object as callback on the constructing thread's Looper, so the constructor
     * needs a thread that has a Looper, and both task replies are handled on that thread.
     */
    private Handler mCommHandler;
    /**
     * Holds the server timestamp between the timestamp reply and a successful symptoms download.
     * Only then is it written to preferences.
     */
    private long mSymptomsTimestamp;

    private Comparator<BetlexSymptom> mItemComparator = new Comparator<BetlexSymptom>() {
        @Override
        public int compare(BetlexSymptom lhs, BetlexSymptom rhs) {
            return StringUtils.compare(
                    StringUtils.convertNonAscii(lhs.title.toLowerCase()),
                    StringUtils.convertNonAscii(rhs.title.toLowerCase()));
        }
    };

    public SymptomsViewModel() {
        super(FILENAME);
        mCommHandler = new Handler(this);
    }

    @Override
    public void invalidate() {
        new SymptomsTimestampTask(mCommHandler, 0).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean callBack = false;

        if (msg.obj instanceof TimestampResponse) {
            TimestampResponse response = (TimestampResponse)msg.obj;

            if (response.noError()) {
                // Example: stored 100 and server 200 starts a download. Once 200 has been stored,
                // a later reply of 200 loads the file instead.
                if (ApplicationPreferences.getSymptomsTimestamp() < response.timestamp) {
                    mSymptomsTimestamp = response.timestamp;
                    // The stored value is zeroed first, so a failed download leaves it below any
                    // server timestamp and the next invalidate tries again.
                    ApplicationPreferences.setSymptomsTimestamp(0L);
                    new SymptomsTask(mCommHandler, 0).start();
                }
                else {
                    load();
                    notifyDataSetChanged();
                }
            }
            else {
                load();
                notifyDataSetChanged();

                if (!(response.error instanceof ConnectionError)) {
                    response.displayError();
                }
            }
        }
        else if (msg.obj instanceof SymptomsResponse) {
            SymptomsResponse response = (SymptomsResponse)msg.obj;

            if (response.noError()) {
                ApplicationPreferences.setSymptomsTimestamp(mSymptomsTimestamp);
                clear();
                for (BetlexSymptom item : response.symptoms) {
                    add(item);
                }
                notifyDataSetChanged();
            }
            else {
                load();
                notifyDataSetChanged();

                if (!(response.error instanceof ConnectionError)) {
                    response.displayError();
                }
            }

            // Only symptoms replies mark the message as handled. Timestamp replies return false.
            callBack = true;
        }

        return callBack;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before save keeps the file and the listeners in the same title order.
        sort(mItemComparator);
        save();
        super.notifyDataSetChanged();
    }
}
