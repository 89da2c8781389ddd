/*
 * Callback receiving the symptoms the user selected; LaunchActivity implements it to open a
 * sickness list for them.
 */
package com.mibetia.betegseglexikon.ui;

import com.mibetia.betegseglexikon.data.BetlexSymptom;

import java.util.ArrayList;

/**
 * Listener to notify selected symptoms
 */
public interface OnSymptomsSelectedListener {

    void onSymptomsSelected(ArrayList<BetlexSymptom> selectedSymptoms);

}
