/*
 * Holds the application context statically and reads device state for ad targeting: battery,
 * network type, Wi-Fi and mobile signal, operator name, last known location and GSM cell. init
 * must run before the other getters, because they reach system services through sContext and throw
 * a NullPointerException while it is null. The mobile signal level is the only reading kept
 * between calls. A PhoneStateListener updates it and tells the ad views through the local
 * broadcast manager, which is built on the same context. Every other reading queries its system
 * service again on each call.
 */
package hu.dravatec.om.ctsadvertismentview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.dravatec.om.ctsadvertismentview.utils.CtsAdViewSettings;

/**
 * The context the ad views work with, and the device values they send for targeting. A value
 * that is not available reads as 0 (or false, or an empty name).
 */
public class CtsAd {

    private static final String TAG = "CtsAd";

    /**
     * The application context rather than the caller's, so keeping it in a static field does not
     * hold on to an activity.
     */
    private static Context sContext;
    /**
     * Stays 0 until the first signal callback, so getSignalStrength reads 0 both before init and
     * before any change is heard.
     */
    private static int sSignalStrength = 0;

    private static final PhoneStateListener SIGNAL_LISTENER = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            sSignalStrength = signalStrength.getLevel();
            // The broadcast carries no extras, so receivers read the new level through
            // getSignalStrength.
            getLocalBroadcastManager().sendBroadcast(new Intent("GotSignalStrength"));
        }
    };

    /**
     * Called once by the application; from then on the signal strength is followed, and each
     * change is sent to the ad views as the local broadcast "GotSignalStrength".
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        TelephonyManager telephony = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(SIGNAL_LISTENER, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static Context getContext() {
        return sContext;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(sContext);
    }

    /**
     * In percent.
     */
    public static int getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without registering anything; null means none has been sent yet.
        Intent battery = sContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the level to percent with integer division; level 45 on a scale of 50 gives 90. A
        // scale of 0 gives 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    public static boolean isOnWifi() {
        return isActiveNetworkOfType(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isOnCellular() {
        return isActiveNetworkOfType(ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isActiveNetworkOfType(int type) {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts, so when offline both isOnWifi and isOnCellular are
        // false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * On a scale of 0 to 4.
     */
    public static int getWifiSignalStrength() {
        WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        if (!isOnWifi() || wifi.getConnectionInfo() == null) {
            return 0;
        }
        // Maps the RSSI into 5 buckets, so the result is 0 to 4.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    /**
     * The last level heard, on a scale of 0 to 4.
     */
    public static int getSignalStrength() {
        return sSignalStrength;
    }

    public static String getProviderName() {
        TelephonyManager telephony = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony.getNetworkOperatorName();
        return name != null ? name : "";
    }

    public static Double getLatitude() {
        Location location = getLastLocation();
        // A missing fix gives 0.0, which callers cannot tell apart from a real position at 0, 0.
        return location != null ? location.getLatitude() : 0.0;
    }

    public static Double getLongitude() {
        Location location = getLastLocation();
        return location != null ? location.getLongitude() : 0.0;
    }

    private static Location getLastLocation() {
        // Gives no location unless at least one of the two location permissions passes
        // CtsAdViewSettings.
        if (!CtsAdViewSettings.isPermissionAcceptable(Manifest.permission.ACCESS_COARSE_LOCATION)
                && !CtsAdViewSettings.isPermissionAcceptable(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Goes through the enabled providers only and keeps the fix with the latest time, whatever
        // its accuracy; on a tie the first one found stays.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public static Integer getCellCid() {
        GsmCellLocation cell = getGsmCellLocation();
        return cell != null ? cell.getCid() : 0;
    }

    public static Integer getCellLac() {
        GsmCellLocation cell = getGsmCellLocation();
        return cell != null ? cell.getLac() : 0;
    }

    private static GsmCellLocation getGsmCellLocation() {
        TelephonyManager telephony = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            CellLocation location = telephony.getCellLocation();
            // A cell location of any type other than GSM, or none at all, gives null, which the
            // callers turn into 0.
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (SecurityException e) {
            // The cell needs the fine location permission; the coarse one is enough for the rest.
            Log.i(TAG, "Cell location is not available", e);
            return null;
        }
    }
}
