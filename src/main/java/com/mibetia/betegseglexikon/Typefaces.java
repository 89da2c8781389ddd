/*
 * Loads three typefaces from the assets when the class is first used, so that first use must come
 * after Application.onCreate, which sets the context these initializers read.
 */
package com.mibetia.betegseglexikon;

import android.graphics.Typeface;

import com.mibetia.betegseglexikon.utils.TypefaceUtil;

/**
 * The app's fonts, loaded once from assets/fonts.
 */
public final class Typefaces {

    public static final Typeface Light = TypefaceUtil.get(Application.getContext().getAssets(), "fonts/Light.ttf");
    public static final Typeface Bold = TypefaceUtil.get(Application.getContext().getAssets(), "fonts/Bold.ttf");
    public static final Typeface Book = TypefaceUtil.get(Application.getContext().getAssets(), "fonts/Book.ttf");

    private Typefaces() {}
}
