package com.mibetia.betegseglexikon.ui;

import com.mibetia.betegseglexikon.data.BetlexItem;

/**
 * Listener to notify Selected sickness
 */
public interface OnBookmarkSelectedListener {
    /**
     * Called with the bookmarked sickness the user picked.
     */
    void onBookmarkSelected(BetlexItem item);
}
