/*
 * Requests the articles of one sickness. The id passed to the constructor is appended as-is to the
 * query string of the articles endpoint, and no extra parameters are sent. ArticlesCallable turns
 * the reply into an ArticlesResponse, which AbstractTask posts to the handler with the given
 * message code.
 */
package com.mibetia.betegseglexikon.async.tasks;

import android.os.Handler;

import androidx.core.util.Pair;

import com.mibetia.betegseglexikon.async.callables.ArticlesCallable;
import com.mibetia.betegseglexikon.async.responses.ArticlesResponse;

import java.util.List;
import java.util.concurrent.Callable;

public class ArticlesTask extends AbstractTask<ArticlesResponse> {

    private final String mId;

    public ArticlesTask(Handler handler, int message, String id) {
        super(handler, message);
        mId = id;
    }

    @Override
    protected Callable<ArticlesResponse> getCallable(Entity entity) {
        return new ArticlesCallable(entity);
    }

    @Override
    protected String getUrl() {
        return "http://www.portal.example/betlex_api?action=getArticles&sicknessId=" + mId;
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        return null;
    }

}
