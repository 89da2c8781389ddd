/*
 * Reads the last update time from the reply's last_updated field. A missing or non-numeric field
 * yields 0 through optLong, and a failed fetch or parse leaves timestamp at its default 0 with
 * error set.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.responses.TimestampResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class TimestampCallable extends AbstractCallable<TimestampResponse> {

    public TimestampCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected TimestampResponse processContent(String raw) {
        TimestampResponse r = new TimestampResponse();

        JSONObject json = process(raw, r);

        if (json != null)
            r.timestamp = json.optLong("last_updated");

        return r;
    }

}
