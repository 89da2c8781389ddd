/*
 * Fetches the articles tied to sicknesses. The body goes through process, which sets the response
 * error, and only a parsed object reaches BetlexParser.parseSicknessArticles. On failure the
 * response keeps an empty list of BetlexSicknessArticle entries along with the error.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.BetlexParser;
import com.mibetia.betegseglexikon.async.responses.SicknessesArticlesResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class SicknessesArticlesCallable extends AbstractCallable<SicknessesArticlesResponse> {

    public SicknessesArticlesCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected SicknessesArticlesResponse processContent(String raw) {
        SicknessesArticlesResponse r = new SicknessesArticlesResponse();
        JSONObject json = process(raw, r);

        if (json != null) {
            r.articles.addAll(BetlexParser.parseSicknessArticles(json));
        }

        return r;
    }

}
