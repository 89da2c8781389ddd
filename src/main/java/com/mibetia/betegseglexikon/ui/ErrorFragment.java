/*
 * Displays a DisplayableError handed over in the fragment arguments. newInstance stores it
 * serialized, and onCreateView reads it back to fill one image and three text rows, the number and
 * title in the bold font and the body text in the book font.
 */
package com.mibetia.betegseglexikon.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.errors.DisplayableError;
import com.mibetia.betegseglexikon.utils.ViewUtils;

/**
 * Shows an error's number, title, text and image over the current screen.
 */
public class ErrorFragment extends Fragment {

    private static final String ARG_ERROR = "error";

    /**
     * Keeping the error in the arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static ErrorFragment newInstance(DisplayableError error) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        DisplayableError error = (DisplayableError) getArguments().getSerializable(ARG_ERROR);

        ((ImageView) view.findViewById(R.id.error_image)).setImageResource(error.getErrorImage());
        setText(view, R.id.error_number, error.getErrorNumber(), Typefaces.Bold);
        setText(view, R.id.error_title, error.getErrorTitle(), Typefaces.Bold);
        setText(view, R.id.error_text, error.getErrorText(), Typefaces.Book);

        return view;
    }

    /**
     * Shared by the three text rows: finds the view, sets its text and applies the font.
     */
    private static void setText(View view, int id, CharSequence text, Typeface typeface) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        ViewUtils.setTypeface(textView, typeface);
    }
}
