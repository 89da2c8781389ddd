package com.mibetia.betegseglexikon.ui;

import com.mibetia.betegseglexikon.data.BetlexItem;

/**
 * Listener to notify Selected sickness
 */
public interface OnItemSelectedListener {
    /**
     * Called with the sickness the user picked, such as a suggestion.
     */
    void onItemSelected(BetlexItem item);
}
