/*
 * Asks the server when the symptom data last changed, using a fixed endpoint and no parameters.
 * TimestampCallable parses the reply, so the handler gets a TimestampResponse whose timestamp is 0
 * when the field is missing or the fetch failed.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.callables.TimestampCallable;
import com.mibetia.betegseglexikon.async.responses.TimestampResponse;

import java.util.List;
import java.util.concurrent.Callable;

public class SymptomsTimestampTask extends AbstractTask<TimestampResponse> {

    public SymptomsTimestampTask(Handler handler, int message) {
        super(handler, message);
    }

    @Override
    protected Callable<TimestampResponse> getCallable(Entity entity) {
        return new TimestampCallable(entity);
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "http://www.portal.example/betlex_api?action=getLastUpdateTimeOfSymptoms";
    }

}
