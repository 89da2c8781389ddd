/*
 * Fetches the full sickness list from a fixed endpoint, without parameters. SicknessesCallable
 * parses the reply into a SicknessesResponse, which AbstractTask posts to the handler under the
 * message code given to the constructor.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.callables.SicknessesCallable;
import com.mibetia.betegseglexikon.async.responses.SicknessesResponse;

import java.util.List;
import java.util.concurrent.Callable;

public class SicknessesTask extends AbstractTask<SicknessesResponse> {

    public SicknessesTask(Handler handler, int message) {
        super(handler, message);
    }

    @Override
    protected Callable<SicknessesResponse> getCallable(Entity entity) {
        return new SicknessesCallable(entity);
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "http://www.portal.example/betlex_api?action=getSicknesses";
    }

}
