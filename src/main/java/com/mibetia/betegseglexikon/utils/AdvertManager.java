/*
 * Hands out advertising views from one lazily created instance and caches one CtsAdView per slug
 * and position pair, so repeated requests reuse the same view. The three-argument lookup joins
 * site and zone into a slug and defers to the two-argument lookup, which builds the cache key and
 * creates and configures a view only on a miss.
 */
package com.mibetia.betegseglexikon.utils;

import android.content.Context;

import com.mibetia.betegseglexikon.Application;

import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import java.util.HashMap;
import java.util.Map;

public class AdvertManager {

    private static AdvertManager INSTANCE;

    /**
     * Views are created with the context captured when the instance is built, not with an activity
     * context.
     */
    private Context mContext = Application.getContext();
    private Map<String, CtsAdView> mAdvertWebViews = new HashMap<>();

    public final static String CTS_SITE = "hazipatika-app-betlex";
    public final static String CTS_ZONE_DEFAULT = "default";
    public final static String CTS_ZONE_LIST = "lista";
    public final static String CTS_ZONE_SYMPTOMS = "tunetek";

    public final static String CTS_POSITION_CONTENT = "content010-android";
    public final static String CTS_POSITION_LIST_TOP = "list-content-top-android";

    private AdvertManager() {}

    public static AdvertManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdvertManager();
        }
        return INSTANCE;
    }

    public CtsAdView getAdvertView(String site, String zone, String position) {
        return getAdvertView(site + "/" + zone, position);
    }

    public CtsAdView getAdvertView(String slug, String position) {
        String key = getKey(slug, position);
        // A hit returns the stored view as is, because its slug and position were set when it was
        // first created; e.g. site "a", zone "b" and position "p" give slug "a/b" and key "a/b_p".
        if (mAdvertWebViews.containsKey(key)) {
            return mAdvertWebViews.get(key);
        }
        CtsAdView view = new CtsAdView(mContext);
        view.setCtsSlug(slug);
        view.setCtsPosition(position);
        mAdvertWebViews.put(key, view);

        return view;
    }

    private String getKey(String slug, String position) {
        return slug + "_" + position;
    }
}
