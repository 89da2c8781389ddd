/*
 * Fetches the sickness list. The reply goes through process to set the response error, and only a
 * parsed object is passed to BetlexParser.parseItems, whose items fill sicknesses. On failure the
 * list stays empty and error is set.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.BetlexParser;
import com.mibetia.betegseglexikon.async.responses.SicknessesResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class SicknessesCallable extends AbstractCallable<SicknessesResponse> {

    public SicknessesCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected SicknessesResponse processContent(String raw) {
        SicknessesResponse r = new SicknessesResponse();
        JSONObject json = process(raw, r);

        if (json != null) {
            r.sicknesses.addAll(BetlexParser.parseItems(json));
        }

        return r;
    }

}
