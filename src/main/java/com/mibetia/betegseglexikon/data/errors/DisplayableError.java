package com.mibetia.betegseglexikon.data.errors;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.betegseglexikon.ui.ErrorFragment;
import com.mibetia.betegseglexikon.utils.ViewUtils;

/**
 * Base class for errors which are displayable on the UI.
 */
public abstract class DisplayableError extends BaseError {
    private static final long serialVersionUID = -8757370953432951516L;

    /**
     * Gets the error code. i.e.: A16
     *
     * @return error code string.
     */
    public abstract CharSequence getErrorNumber();

    /**
     * Gets the error text resource.
     *
     * @return error text resource.
     */
    public abstract CharSequence getErrorText();

    /**
     * Gets the error title rersource
     *
     * @return error title resource.
     */
    public abstract CharSequence getErrorTitle();

    /**
     * Gets the error image resource id.
     *
     * @return error image resource id.
     */
    public abstract int getErrorImage();

    /**
     * Adds an error fragment to the UI.
     */
    public void displayError() {
        AppCompatActivity activity = ViewUtils.getActivity();

        // With no current activity, or one that is finishing, the error is dropped without being
        // shown.
        if (activity != null && !activity.isFinishing()) {
            ErrorFragment frag = ErrorFragment.newInstance(this);
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            // Put on the back stack, so Back removes the error fragment and returns to the screen
            // beneath.
            trans.addToBackStack(null);
            // Added on top of the root content view rather than replacing it, so the current
            // screen stays underneath.
            trans.add(android.R.id.content, frag);
            trans.commit();
        }
    }
}
