/*
 * Builds the about tab from its layout. The version line formats Utils.getVersionNumber into a
 * string resource, and the switch shows and edits the stored setting for notices of new sickness
 * articles.
 */
package com.mibetia.betegseglexikon.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.utils.Utils;
import com.mibetia.betegseglexikon.utils.ViewUtils;

/**
 * Tab with the app's version and the switch for the notices of new articles.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText(getString(R.string.about_version, Utils.getVersionNumber()));
        ViewUtils.setTypeface(version, Typefaces.Book);

        SwitchCompat notifySwitch = (SwitchCompat) view.findViewById(R.id.notify_switch);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it straight back.
        notifySwitch.setChecked(ApplicationPreferences.isNotifySicknessArticles());
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; the fragment keeps no copy of the setting.
                ApplicationPreferences.setNotifySicknessArticles(isChecked);
            }
        });
        ViewUtils.setTypeface(notifySwitch, Typefaces.Light);

        return view;
    }
}
