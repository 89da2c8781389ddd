/*
 * A link span whose click opens its URL through ShareUtils.openLink, using the clicked view's
 * context, in place of URLSpan's own handling.
 */
package com.mibetia.betegseglexikon.ui;

import android.text.style.URLSpan;
import android.view.View;

import com.mibetia.betegseglexikon.utils.ShareUtils;

/**
 * Clickable link span
 */
public class LinkSpan extends URLSpan {
    public LinkSpan(String url) {
        super(url);
    }
    @Override
    public void onClick(final View widget) {
        String link = getURL();
        ShareUtils.openLink(widget.getContext(), link);
    }
}
