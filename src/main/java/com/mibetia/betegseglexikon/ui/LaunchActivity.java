/*
 * Hosts four tabs (groups, symptoms, bookmarks, about) in a FragmentTabHost, each tagged with its
 * fragment class name so that tab changes and back presses can reach the fragment. When offline at
 * launch, a receiver invalidates three view models once a connection is reported. The four
 * selection listeners open DetailActivity or SicknessListActivity. On a first start, onResume
 * schedules a rate broadcast two minutes ahead when none is pending and a rating is due. onPause
 * cancels it when the activity finishes, and a splash screen is hidden 3 seconds after onStart.
 */
package com.mibetia.betegseglexikon.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.BetlexGroup;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.utils.TrackingUtil;
import com.mibetia.betegseglexikon.utils.Utils;
import com.mibetia.betegseglexikon.utils.ViewUtils;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * App main entry point
 */
public class LaunchActivity extends AppCompatActivity implements OnGroupSelectedListener, OnItemSelectedListener, OnSymptomsSelectedListener, OnBookmarkSelectedListener {

    /**
     * Parallel arrays: index i gives the title, icon and fragment class of tab i, so they must
     * stay the same length and order; the class name also serves as the tab tag.
     */
    private static final int TAB_FRAGMENT_TITLE[] = {R.string.section_list, R.string.section_symptoms, R.string.section_bookmarks, R.string.section_about};
    private static final int TAB_FRAGMENT_ICONS[] = {R.drawable.check_tab_01, R.drawable.check_tab_02, R.drawable.check_tab_03, R.drawable.check_tab_04};
    private static final Class<?> TAB_FRAGMENT_CLASSES[] = {GroupsFragment.class, SymptomsFragment.class, BookmarksFragment.class, AboutFragment.class};
    /**
     * True on a fresh launch, or when restored with the saved flag still set; onResume clears it,
     * so its one-time work is not repeated after a recreation such as rotation.
     */
    private boolean mIsFirstStart;
    /**
     * Registered in onCreate while offline; unregistered on the first connected event or in
     * onDestroy.
     */
    private BroadcastReceiver mConnectedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        TrackingUtil.trackScreenAnalytics("Kezd\u0151oldal");
        TrackingUtil.trackScreenGemius("GEMIUS_LAUNCH_ID_PLACEHOLDER");
        mIsFirstStart = savedInstanceState == null || savedInstanceState.getBoolean("IsFirstStart");
        if(!Utils.isOnline()) {
            // Offline at launch: on the first broadcast reporting CONNECTED, the sicknesses,
            // symptoms and bookmarks view models are invalidated and this one-shot receiver
            // unregisters itself.
            registerReceiver(mConnectedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();

                    if (extras != null) {
                        NetworkInfo netinfo = (NetworkInfo) extras.get("networkInfo");

                        if (netinfo != null) {
                            if (netinfo.getState() == NetworkInfo.State.CONNECTED) {
                                Application.invalidateSicknessesViewModel();
                                Application.invalidateSymptomsViewModel();
                                Application.invalidateBookmarksViewModel();
                                unregisterReceiver(this);
                                mConnectedReceiver = null;
                            }
                        }
                    }
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager());
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Hides the soft keyboard, then lets the groups and symptoms fragments clear any
                // open search; fragments of tabs never opened are not found and are skipped.
                View focusView = getCurrentFocus();
                if(focusView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                for (Class<?> clazz : TAB_FRAGMENT_CLASSES) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getName());
                    if(fragment != null) {
                        if(fragment instanceof GroupsFragment) {
                            ((GroupsFragment) fragment).onTabChanged();
                        } else if(fragment instanceof SymptomsFragment) {
                            ((SymptomsFragment) fragment).onTabChanged();
                        }
                    }
                }
            }
        });


        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < TAB_FRAGMENT_CLASSES.length ; i++) {
            View tabIndicator = inflater.inflate(R.layout.tab, tabHost.getTabWidget(), false);
            TextView text = (TextView) tabIndicator.findViewById(R.id.tabText);
            text.setCompoundDrawablesWithIntrinsicBounds(0, TAB_FRAGMENT_ICONS[i], 0, 0);
            text.setText(TAB_FRAGMENT_TITLE[i]);
            ViewUtils.setTypeface(text, Typefaces.Light);
            // Each tab is tagged with its fragment's class name, which is the tag
            // findFragmentByTag uses in onTabChanged and onBackPressed.
            tabHost.addTab(tabHost.newTabSpec(TAB_FRAGMENT_CLASSES[i].getName()).setIndicator(tabIndicator), TAB_FRAGMENT_CLASSES[i], new Bundle());
        }

        // Runs on every onCreate, including recreations.
        Application.setRecurringArticleRefreshAlarm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only while the splash screen is showing: it is hidden 3000 ms later, and because the
        // Handler is created here on the main thread, the callback runs there too.
        if(findViewById(R.id.splashscreen).getVisibility() == View.VISIBLE) {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    findViewById(R.id.splashscreen).setVisibility(View.GONE);
                    return false;
                }
            });
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mIsFirstStart) {
            mIsFirstStart = false;
            AppEventsLogger.activateApp(this, getString(R.string.facebook_id));
            // FLAG_NO_CREATE returns null when no such broadcast is pending, so the rate alarm is
            // set only if none exists and isNeedDisplayRateDialog agrees; it fires two minutes
            // after this resume.
            if((PendingIntent.getBroadcast(this, 0, RateReceiver.newInstance(), PendingIntent.FLAG_NO_CREATE) == null) && isNeedDisplayRateDialog()) {
                PendingIntent sender = PendingIntent.getBroadcast(this, 0, RateReceiver.newInstance(), 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2), sender);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsFirstStart", mIsFirstStart);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is really finishing: a pending rate alarm and its PendingIntent
        // are both cancelled, so the next launch's FLAG_NO_CREATE check finds none.
        if(isFinishing()) {
            AppEventsLogger.deactivateApp(this);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, RateReceiver.newInstance(), PendingIntent.FLAG_NO_CREATE);
            if(sender != null) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
                sender.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mConnectedReceiver != null) {
            unregisterReceiver(mConnectedReceiver);
            mConnectedReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        String fragmentTag = tabHost.getCurrentTabTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // The current tab's fragment gets the back press first if it is the groups or symptoms
        // fragment, and the activity handles it only if that fragment does not use it.
        if (fragment != null && (fragment instanceof GroupsFragment)) {
            if(((GroupsFragment) fragment).onBackPressed()) {
                return;
            }
        } else if(fragment != null && (fragment instanceof SymptomsFragment)) {
            if(((SymptomsFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onGroupSelected(BetlexGroup group) {
        startActivity(SicknessListActivity.newInstance(group.id));
    }

    @Override
    public void onItemSelected(BetlexItem item) {
        startActivity(DetailActivity.newInstance(item));
    }

    @Override
    public void onSymptomsSelected(ArrayList<BetlexSymptom> selectedSymptoms) {
        startActivity(SicknessListActivity.newInstance(selectedSymptoms));
    }

    @Override
    public void onBookmarkSelected(BetlexItem item) {
        startActivity(DetailActivity.newInstance(item));
    }

    /**
     * True when the preferences still ask for a rating and at least 14 whole days have passed
     * since the last rate timestamp; toDays truncates, so 13 days and 23 hours count as 13.
     */
    private boolean isNeedDisplayRateDialog() {
        long lastRateTimestamp = ApplicationPreferences.getLastRateTimestamp();
        return ApplicationPreferences.isNeedRate() && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastRateTimestamp) >= 14;
    }
}
