/*
 * Fetches the symptom list. process parses the reply and sets the response error, and only a
 * parsed object reaches BetlexParser.parseSymptoms to fill symptoms. On failure that list stays
 * empty and error explains why.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.BetlexParser;
import com.mibetia.betegseglexikon.async.responses.SymptomsResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class SymptomsCallable extends AbstractCallable<SymptomsResponse> {

    public SymptomsCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected SymptomsResponse processContent(String raw) {
        SymptomsResponse r = new SymptomsResponse();
        JSONObject json = process(raw, r);

        if (json != null) {
            r.symptoms.addAll(BetlexParser.parseSymptoms(json));
        }

        return r;
    }

}
