/*
 * Fetches the tag list. The reply goes through process, which records any error, and only a parsed
 * object is given to BetlexParser.parseTags to fill tags. On failure tags stays empty.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.BetlexParser;
import com.mibetia.betegseglexikon.async.responses.TagsResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class TagsCallable extends AbstractCallable<TagsResponse> {

    public TagsCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected TagsResponse processContent(String raw) {
        TagsResponse r = new TagsResponse();
        JSONObject json = process(raw, r);

        if (json != null) {
            r.tags.addAll(BetlexParser.parseTags(json));
        }

        return r;
    }

}
