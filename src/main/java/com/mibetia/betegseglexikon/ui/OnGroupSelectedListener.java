package com.mibetia.betegseglexikon.ui;

import com.mibetia.betegseglexikon.data.BetlexGroup;

/**
 * Listener to notify selected group
 */
public interface OnGroupSelectedListener {

    /**
     * Called with the group the user tapped in the list.
     */
    void onGroupSelected(BetlexGroup group);

}
