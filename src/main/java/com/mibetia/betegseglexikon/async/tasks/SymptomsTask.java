/*
 * Fetches the symptom list from a fixed endpoint, without parameters. SymptomsCallable parses the
 * reply into a SymptomsResponse, and AbstractTask posts it to the handler with the constructor's
 * message code.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.callables.SymptomsCallable;
import com.mibetia.betegseglexikon.async.responses.SymptomsResponse;

import java.util.List;
import java.util.concurrent.Callable;

public class SymptomsTask extends AbstractTask<SymptomsResponse> {

    public SymptomsTask(Handler handler, int message) {
        super(handler, message);
    }

    @Override
    protected Callable<SymptomsResponse> getCallable(Entity entity) {
        return new SymptomsCallable(entity);
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "http://www.portal.example/betlex_api?action=getSymptoms";
    }

}
