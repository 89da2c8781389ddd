package com.mibetia.betegseglexikon.ui;

import android.text.Editable;

/**
 * A text watcher whose users only override onTextChanged.
 */
public abstract class TextWatcher implements android.text.TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
