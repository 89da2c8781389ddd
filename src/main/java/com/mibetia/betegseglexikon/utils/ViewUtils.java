/*
 * UI helpers that find a foreground activity through reflection, show toasts on it, apply
 * typefaces, show and hide the soft keyboard, replace URLSpans with the app's LinkSpan, and detach
 * views from their parent. The toast helpers depend on getActivity and do nothing when it returns
 * null. The keyboard helpers use the application context's input method service.
 */
package com.mibetia.betegseglexikon.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.ui.LinkSpan;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ViewUtils {

    private static final String TAG = Utils.makeTag(ViewUtils.class);

    private ViewUtils() { }

    // Looks up the first non-paused activity through the hidden ActivityThread internals.
    public static AppCompatActivity getActivity(){
        try {
            // currentActivityThread is a static method, so it is invoked with a null receiver.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // The map's values are per-activity records whose private fields are read by name
            // below; a missing name ends in a NoSuchFieldException, which is logged and turns into
            // a null result.
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // When several records are unpaused, the map's iteration order decides which one
                // is returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    // Precondition: the found activity is an AppCompatActivity, because this cast
                    // throws for any other activity type.
                    return (AppCompatActivity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "This class is not found", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "There'n no such method", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "There's no such field", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Can't invoke the target", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Can't access to this class", e);
        }
        // Null when no record is unpaused or when a reflective step failed and was logged above.
        return null;
    }

    public static void showToast(int messageId, int length) {
        AppCompatActivity activity = getActivity();
        // No toast appears when no activity is found; messageId is a string resource id and length
        // is a Toast duration such as LENGTH_SHORT.
        if (activity != null) {
            Toast.makeText(activity, messageId, length).show();
        }
    }

    public static void showToast(CharSequence message, int length) {
        AppCompatActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, length).show();
        }
    }

    public static void setTypeface(TextView textview, Typeface typeface) {
        // The subpixel flag is ORed in so existing paint flags, such as underline, are kept.
        textview.setPaintFlags(textview.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        textview.setTypeface(typeface);
    }

    public static void showKeyboard(EditText editText) {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view; SHOW_IMPLICIT marks the request as not explicitly made by the user.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) Application.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        final View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) Application.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void fixUrlSpans(Spannable spannable) {
        int end = spannable.length();
        // The spans are collected into an array first, so adding and removing spans inside the
        // loop does not disturb the iteration.
        Object spans[] = spannable.getSpans(0, end, URLSpan.class);
        for (Object span : spans) {
            int s = spannable.getSpanStart(span);
            int e = spannable.getSpanEnd(span);
            LinkSpan linkSpan = new LinkSpan(((URLSpan)span).getURL());
            // The LinkSpan covers exactly the old span's range with the same URL, e.g. a URLSpan
            // over characters 4 to 9 becomes a LinkSpan over 4 to 9, and removing the URLSpan
            // leaves only the LinkSpan there.
            spannable.setSpan(linkSpan, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.removeSpan(span);
        }
    }

    public static void removeParent(View view) {
        // A view that still has a parent cannot be added to another ViewGroup, so this detaches it
        // first; null views and views with no parent are left alone.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
