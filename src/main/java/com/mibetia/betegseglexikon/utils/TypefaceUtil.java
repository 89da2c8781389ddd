package com.mibetia.betegseglexikon.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches typefaces loaded from assets, so each font file is only loaded once.
 */
public final class TypefaceUtil {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceUtil() {}

    /**
     * The cache is keyed by path only, so the AssetManager from the first call for a path is the
     * one used. The lock covers both the check and the load, so a font is never loaded twice.
     */
    public static Typeface get(AssetManager mgr, String path) {
        synchronized (CACHE) {
            if (!CACHE.containsKey(path)) {
                Typeface typeface = Typeface.createFromAsset(mgr, path);
                CACHE.put(path, typeface);
            }
            return CACHE.get(path);
        }
    }
}
