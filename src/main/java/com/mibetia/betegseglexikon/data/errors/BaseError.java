/*
 * Serializable error carrying a message string; displayError logs that message at error level
 * under a class-based tag and shows it as a short toast. Subclasses may override displayError.
 */
package com.mibetia.betegseglexikon.data.errors;

import android.util.Log;
import android.widget.Toast;

import com.mibetia.betegseglexikon.utils.Utils;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import java.io.Serializable;

/**
 * Base class for all errors.
 */
public class BaseError implements Serializable {
    private static final long serialVersionUID = 885344600411343182L;

    /**
     * Public and assigned directly by subclasses in their constructors; both the log line and the
     * toast read it.
     */
    public String errorMsg;

    /**
     * Displays the error.
     */
    public void displayError() {
        Log.e(Utils.makeTag(getClass()), "Error was found: " + errorMsg);
        ViewUtils.showToast(errorMsg, Toast.LENGTH_SHORT);
    }
}
