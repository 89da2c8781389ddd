/*
 * Fetches the tag list from a fixed endpoint, without parameters. TagsCallable parses the reply
 * into a TagsResponse, which AbstractTask posts to the handler under the message code given at
 * construction.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.callables.TagsCallable;
import com.mibetia.betegseglexikon.async.responses.TagsResponse;

import java.util.List;
import java.util.concurrent.Callable;

public class TagsTask extends AbstractTask<TagsResponse> {

    public TagsTask(Handler handler, int message) {
        super(handler, message);
    }

    @Override
    protected Callable<TagsResponse> getCallable(Entity entity) {
        return new TagsCallable(entity);
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "http://www.portal.example/betlex_api?action=getTags";
    }

}
