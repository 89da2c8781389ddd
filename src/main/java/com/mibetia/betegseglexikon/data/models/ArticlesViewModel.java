package com.mibetia.betegseglexikon.data.models;

import com.mibetia.betegseglexikon.data.BetlexArticle;

/**
 * Holds the list of articles.
 */
public class ArticlesViewModel extends BaseViewModel<BetlexArticle> {
    /**
     * Clears the articles and notifies the observers.
     */
    @Override
    public void invalidate() {
        // Nothing is reloaded here; observers simply see an empty list.
        clear();
        notifyDataSetChanged();
    }
}
