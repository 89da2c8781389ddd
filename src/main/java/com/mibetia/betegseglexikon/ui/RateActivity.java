/*
 * Shows a rating prompt that cannot be cancelled, on top of this activity's layout, and stores the
 * user's answer in ApplicationPreferences. All three buttons share one listener. The listener
 * records the answer, opens the store page on a positive answer, and then finishes the activity,
 * so the prompt and the activity close together.
 */
package com.mibetia.betegseglexikon.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;

/**
 * Requesting for application rate.
 */
public class RateActivity extends AppCompatActivity {

    /**
     * Returns a new instance to RateActivity.
     *
     * @return New instance.
     */
    public static Intent newInstance() {
        // The intent is built from the application context and carries only the target class, with
        // no extras.
        return new Intent(Application.getContext(), RateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // The dialog cannot be cancelled and back presses are ignored, so tapping a button is the
        // only way to leave this screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive_button, mDialogClickListener)
                .setNeutralButton(R.string.rate_neutral_button, mDialogClickListener)
                .setNegativeButton(R.string.rate_negative_button, mDialogClickListener)
                .show();
    }

    /**
     * Left empty so the back key cannot close the activity while the prompt is still unanswered.
     */
    @Override
    public void onBackPressed() {    }

    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if( which == DialogInterface.BUTTON_POSITIVE) {
                // No need to rate again.
                ApplicationPreferences.setNeedRate(false);
                // The market scheme needs an installed store app to handle it. When no activity
                // accepts it, startActivity throws ActivityNotFoundException and the catch opens
                // the same package page over http instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            } else if( which == DialogInterface.BUTTON_NEUTRAL) {
                // Update timestamp
                ApplicationPreferences.setLastRateTimestamp(System.currentTimeMillis());
            } else if( which == DialogInterface.BUTTON_NEGATIVE) {
                // No thank you.
                ApplicationPreferences.setNeedRate(false);
            } else {
                Log.wtf("WTF", "What button is this??? " + which);
            }

            // Runs after every button, including an unrecognised one, so the activity never stays
            // open once the dialog is gone.
            finish();
        }
    };
}
