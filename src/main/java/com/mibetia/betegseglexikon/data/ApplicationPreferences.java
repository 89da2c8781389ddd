/*
 * Keeps the app's persistent settings in the default SharedPreferences: two content timestamps, a
 * rating timestamp, two on/off flags and two capped sets of article URLs. Each public accessor
 * goes through a private typed helper that fetches the default preferences for
 * Application.getContext() on every call, so this class holds no cached state. The two add methods
 * copy the stored set, trim it if it has grown past its limit, add the new URL and write the whole
 * set back.
 */
package com.mibetia.betegseglexikon.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.utils.ShareUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApplicationPreferences {

    /**
     * Every key gets this prefix, e.g. "ApplicationPreferences::SicknessesTimestamp". Renaming the
     * class changes the prefix, and values saved under the old keys would then no longer be found.
     */
    private static final String KEY_BASE = ApplicationPreferences.class.getSimpleName() + "::";
    private static final String KEY_SICKNESSES_TIMESTAMP = KEY_BASE + "SicknessesTimestamp";
    private static final String KEY_SYMPTOMS_TIMESTAMP = KEY_BASE + "SymptomsTimestamp";
    private static final String KEY_LAST_RATE_TIMESTAMP = KEY_BASE + "LastRateTimestamp";
    private static final String KEY_IS_NEED_RATE = KEY_BASE + "IsNeedRate";
    private static final String KEY_ARTICLES_READ = KEY_BASE + "ArticlesRead";
    private static final String KEY_NOTIFY_SICKNESS_ARTICLES = KEY_BASE + "NotifySicknessArticles";
    private static final String KEY_SICKNESS_ARTICLES_NOTIFIED = KEY_BASE + "SicknessArticlesNotified";
    /**
     * The size is checked before the add, so a set can reach 101 entries; the next new URL then
     * triggers a trim.
     */
    private static final int MAX_READ_ARTICLES_COUNT = 100;
    private static final int MAX_SICKNESS_ARTICLES_NOTIFIED_COUNT = 100;

    /**
     * Returns 0 when the key was never written, so each timestamp reads as 0 until its setter has
     * run.
     */
    private static long getLong(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return sharedPreferences.getLong(key, 0L);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * without reporting a result.
     */
    private static void setLong(String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private static void setBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    private static void setStringSet(String key, Set<String> values) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        sharedPreferences.edit().putStringSet(key, values).apply();
    }

    private static Set<String> getStringSet(String key, Set<String> defaultValues) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return sharedPreferences.getStringSet(key, defaultValues);
    }

    public static long getSicknessTimestamp() {
        return getLong(KEY_SICKNESSES_TIMESTAMP);
    }

    public static void setSicknessTimestamp(long value) {
        setLong(KEY_SICKNESSES_TIMESTAMP, value);
    }

    public static long getSymptomsTimestamp() {
        return getLong(KEY_SYMPTOMS_TIMESTAMP);
    }

    public static void setSymptomsTimestamp(long value) {
        setLong(KEY_SYMPTOMS_TIMESTAMP, value);
    }

    /**
     * Defaults to true, so these notifications stay on until set to false.
     */
    public static boolean isNotifySicknessArticles() {
        return getBoolean(KEY_NOTIFY_SICKNESS_ARTICLES, true);
    }

    public static void setNotifySicknessArticles(boolean value) {
        setBoolean(KEY_NOTIFY_SICKNESS_ARTICLES, value);
    }

    /**
     * Also true until explicitly set to false.
     */
    public static boolean isNeedRate() {
        return getBoolean(KEY_IS_NEED_RATE, true);
    }

    public static void setNeedRate(boolean value) {
        setBoolean(KEY_IS_NEED_RATE, value);
    }

    public static long getLastRateTimestamp() {
        return getLong(KEY_LAST_RATE_TIMESTAMP);
    }

    public static void setLastRateTimestamp(long value) {
        setLong(KEY_LAST_RATE_TIMESTAMP, value);
    }

    public static void addSicknessArticleNotifiedUrl(String url) {
        // The URL is converted by ShareUtils.getAbsoluteUrl before both the lookup and the store.
        url = ShareUtils.getAbsoluteUrl(url);
        // Work on a copy: the set returned by SharedPreferences must not be modified
        HashSet<String> articles = new HashSet<>(getSicknessArticlesNotifiedUrls());
        // A URL that is already present leaves the stored set untouched, and nothing is written.
        if (!articles.contains(url)) {
            // Trim the oldest entries once the limit is exceeded
            while (articles.size() > MAX_SICKNESS_ARTICLES_NOTIFIED_COUNT) {
                // Removes five more than the excess. At 101 entries, removeCount = 101 - 100 + 5 =
                // 6, which leaves 95, and the new URL makes 96. The set's iteration order decides
                // which entries are removed.
                int removeCount = articles.size() - MAX_SICKNESS_ARTICLES_NOTIFIED_COUNT + 5;
                Iterator<String> iterator = articles.iterator();
                while (iterator.hasNext() && removeCount > 0) {
                    iterator.next();
                    iterator.remove();
                    removeCount--;
                }
            }
            articles.add(url);
            setStringSet(KEY_SICKNESS_ARTICLES_NOTIFIED, articles);
        }
    }

    public static Set<String> getSicknessArticlesNotifiedUrls() {
        // A fresh empty set is the default, so callers get an empty set rather than null before
        // the first add.
        return getStringSet(KEY_SICKNESS_ARTICLES_NOTIFIED, new HashSet<String>());
    }

    /**
     * Works like addSicknessArticleNotifiedUrl, but stores the URL unconverted, under its own key
     * and limit.
     */
    public static void addReadArticleUrl(String url) {
        // Work on a copy: the set returned by SharedPreferences must not be modified
        HashSet<String> articles = new HashSet<>(getReadArticleUrls());
        if (!articles.contains(url)) {
            // Trim the oldest entries once the limit is exceeded
            while (articles.size() > MAX_READ_ARTICLES_COUNT) {
                int removeCount = articles.size() - MAX_READ_ARTICLES_COUNT + 5;
                Iterator<String> iterator = articles.iterator();
                while (iterator.hasNext() && removeCount > 0) {
                    iterator.next();
                    iterator.remove();
                    removeCount--;
                }
            }
            articles.add(url);
            setStringSet(KEY_ARTICLES_READ, articles);
        }
    }

    public static Set<String> getReadArticleUrls() {
        return getStringSet(KEY_ARTICLES_READ, new HashSet<String>());
    }
}
