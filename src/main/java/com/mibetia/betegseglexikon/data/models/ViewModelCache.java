/*
 * Lazily builds one view model per key by reflection and keeps it in a static map for the life of
 * the process. Because getViewModel is synchronized, concurrent callers share a single instance
 * per key. Each key is this class's name plus "::" plus a simple class name, which newInstance
 * resolves inside BaseViewModel's package.
 */
package com.mibetia.betegseglexikon.data.models;

import android.util.Log;

import com.mibetia.betegseglexikon.utils.Utils;

import java.util.HashMap;

public class ViewModelCache {
    private static final String TAG = Utils.makeTag(ViewModelCache.class);

    /**
     * The trailing dot lets a simple class name be appended directly.
     */
    private static final String VIEW_MODEL_PACKAGE = BaseViewModel.class.getPackage().getName() + ".";

    private static final String BASE_VIEW_MODEL = ViewModelCache.class.getName() + "::";
    public static final String GROUPS_VIEW_MODEL = BASE_VIEW_MODEL + "GroupsViewModel";
    public static final String SICKNESS_VIEW_MODEL = BASE_VIEW_MODEL + "SicknessViewModel";
    public static final String SYMPTOMS_VIEW_MODEL = BASE_VIEW_MODEL + "SymptomsViewModel";
    public static final String BOOKMARKS_VIEW_MODEL = BASE_VIEW_MODEL + "BookmarksViewModel";
    public static final String ARTICLES_VIEW_MODEL = BASE_VIEW_MODEL + "ArticlesViewModel";

    private static HashMap<String, BaseViewModel<?>> mCache;

    static {
        mCache = new HashMap<>();
    }

    public static synchronized BaseViewModel<?> getViewModel(String viewModelName) {
        if (mCache.containsKey(viewModelName)) {
            return mCache.get(viewModelName);
        }

        BaseViewModel newInstance = newInstance(viewModelName);
        mCache.put(viewModelName, newInstance);

        return newInstance;
    }

    private static BaseViewModel<?> newInstance(String viewModelName) {
        // The class name follows the last ':' of the view model key
        final String viewModelClass = viewModelName.substring(viewModelName.lastIndexOf(':') + 1);
        BaseViewModel<?> result = null;

        try {
            // Example: SYMPTOMS_VIEW_MODEL ends in "::SymptomsViewModel", which gives
            // com.mibetia.betegseglexikon.data.models.SymptomsViewModel. That class needs an
            // accessible no-argument constructor for newInstance below.
            Class<?> c = Class.forName(VIEW_MODEL_PACKAGE + viewModelClass);
            Class<? extends BaseViewModel> cc = c.asSubclass(BaseViewModel.class);

            result = cc.newInstance();
        }
        catch (ClassNotFoundException e) {
            Log.e(TAG, "Can't find the class for " + viewModelClass, e);
        }
        catch (InstantiationException e) {
            Log.e(TAG, "Can't instantiate the constructor of " + viewModelClass, e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, "Can't access the constructor of " + viewModelClass, e);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Can't cast the class for " + viewModelClass + " to BaseViewModel.class", e);
        }

        // Each caught failure is logged and the method returns null rather than throwing.
        // getViewModel passes that null on to its caller.
        return result;
    }
}
