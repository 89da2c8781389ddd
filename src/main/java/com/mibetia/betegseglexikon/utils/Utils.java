/*
 * Shared helpers for building prefixed log tags, converting dp to pixels, checking connectivity,
 * copying and closing streams, and reading the app's version name. Most helpers reach system
 * services through Application.getContext() instead of taking a context. Failures in the stream
 * and package helpers are logged rather than thrown.
 */
package com.mibetia.betegseglexikon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;

import com.mibetia.betegseglexikon.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private static final String PRETAG = "BetegsegLexikon-";
    private static final String TAG = makeTag(Utils.class);

    public static String makeTag(Class<?> clazz) {
        // e.g. Utils itself gets the tag "BetegsegLexikon-Utils".
        return PRETAG + clazz.getSimpleName();
    }

    public static int getDip(int size) {
        // applyDimension multiplies by the display density and the cast truncates toward zero; at
        // density 1.5, 10 dp gives 15 px and 3 dp gives 4.5, truncated to 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size,
                Application.getContext().getResources().getDisplayMetrics());
    }

    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) Application.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only the wifi and mobile network types are checked, and a null NetworkInfo for a type
        // counts as not connected.
        return (netInfo != null && netInfo.isConnected())
                || (mobileInfo != null && mobileInfo.isConnected());
    }

    /**
     * Copies to end of stream and flushes but closes neither stream; on an error the copy stops
     * and the logged exception is not rethrown, so part of the data may already be written.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int count = is.read(buffer, 0, buffer.length);
            while (count > -1) {
                os.write(buffer, 0, count);
                count = is.read(buffer, 0, buffer.length);
            }
            os.flush();
        } catch (Exception ex) {
            Log.e(TAG + Utils.class.getSimpleName(), ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public static void closeInputStream(InputStream stream, String message) {
        // A null stream is ignored, and an IOException on close is logged with the caller's
        // message instead of being rethrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, message, e);
            }
        }
    }

    public static void closeOutputStream(OutputStream stream, String message) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, message, e);
            }
        }
    }

    public static String getVersionNumber() {
        Context context = Application.getContext();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns the manifest version name, or null below when the package lookup fails.
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can not find the specified package", e);
        }
        return null;
    }
}
