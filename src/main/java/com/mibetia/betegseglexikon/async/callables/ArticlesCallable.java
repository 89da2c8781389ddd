/*
 * Fetches a list of articles. The body goes through process, which sets the response error, and
 * only a successfully parsed object is handed to BetlexParser.parseArticles. On failure the
 * response carries an error and an empty article list.
 */
package com.mibetia.betegseglexikon.async.callables;

import com.mibetia.betegseglexikon.async.BetlexParser;
import com.mibetia.betegseglexikon.async.responses.ArticlesResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;

import org.json.JSONObject;

public class ArticlesCallable extends AbstractCallable<ArticlesResponse> {

    public ArticlesCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected ArticlesResponse processContent(String raw) {
        ArticlesResponse r = new ArticlesResponse();
        JSONObject json = process(raw, r);

        if (json != null) {
            r.articles.addAll(BetlexParser.parseArticles(json));
        }

        return r;
    }

}
