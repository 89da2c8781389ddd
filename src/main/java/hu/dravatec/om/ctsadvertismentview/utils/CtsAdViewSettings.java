/*
 * Holds global on/off switches for what ad targeting may use, all kept in static fields so every
 * caller shares one set of values whatever instance they hold. Turning most switches on first
 * checks the matching runtime permission through ContextCompat, and the stored flag becomes
 * whatever that check returns; turning them off always stores false. Battery level and debug are
 * set without any permission check.
 */
package hu.dravatec.om.ctsadvertismentview.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import hu.dravatec.om.ctsadvertismentview.CtsAd;

public class CtsAdViewSettings {

    /**
     * The instance carries no state of its own; getInstance only returns this eagerly created
     * object.
     */
    private static CtsAdViewSettings ourInstance = new CtsAdViewSettings();
    private static boolean targetBatteryLevel = false;
    private static boolean targetOnWifi = false;
    private static boolean targetWifiSignalStrength = false;
    private static boolean targetOnCellular = false;
    private static boolean targetSignalStrength = false;
    private static boolean targetProviderName = false;
    private static boolean targetLocation = false;
    private static boolean debug = false;


    public static CtsAdViewSettings getInstance() {
        return ourInstance;
    }

    private CtsAdViewSettings() {
        //singleton constructor
    }

    public static boolean isTargetBatteryLevel() {
        return targetBatteryLevel;
    }

    public static boolean setTargetBatteryLevel(boolean targetBatteryLevel) {
        CtsAdViewSettings.targetBatteryLevel = targetBatteryLevel;
        return CtsAdViewSettings.targetBatteryLevel;
    }

    /**
     * Checks against the context from CtsAd.getContext(); any result other than PERMISSION_GRANTED
     * gives false.
     */
    public static boolean isPermissionAcceptable(String permission) {
        return ContextCompat.checkSelfPermission(CtsAd.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isTargetOnWifi() {
        return targetOnWifi;
    }

    public static boolean setTargetOnWifi(boolean targetOnWifi) {
        // Asking for true can still store false: without ACCESS_NETWORK_STATE granted the flag
        // stays off, and the return value tells the caller which happened.
        if (targetOnWifi) {
            CtsAdViewSettings.targetOnWifi = isPermissionAcceptable(Manifest.permission.ACCESS_NETWORK_STATE);
        } else {
            CtsAdViewSettings.targetOnWifi = targetOnWifi;
        }

        return CtsAdViewSettings.targetOnWifi;
    }

    public static boolean isTargetWifiSignalStrength() {
        return targetWifiSignalStrength;
    }

    public static boolean setTargetWifiSignalStrength(boolean targetWifiSignalStrength) {
        if (targetWifiSignalStrength) {
            // Wi-Fi signal strength is gated on ACCESS_WIFI_STATE rather than the network-state
            // permission the other network switches use.
            CtsAdViewSettings.targetWifiSignalStrength = isPermissionAcceptable(Manifest.permission.ACCESS_WIFI_STATE);
        } else {
            CtsAdViewSettings.targetWifiSignalStrength = targetWifiSignalStrength;
        }

        return CtsAdViewSettings.targetWifiSignalStrength;
    }

    public static boolean isTargetOnCellular() {
        return targetOnCellular;
    }

    public static boolean setTargetOnCellular(boolean targetOnCellular) {

        if (targetOnCellular) {
            CtsAdViewSettings.targetOnCellular = isPermissionAcceptable(Manifest.permission.ACCESS_NETWORK_STATE);
        } else {
            CtsAdViewSettings.targetOnCellular = targetOnCellular;
        }
        return CtsAdViewSettings.targetOnCellular;
    }

    public static boolean isTargetSignalStrength() {
        return targetSignalStrength;
    }

    /**
     * Unlike the setters above, this one returns nothing, so callers must read
     * isTargetSignalStrength to learn whether the permission check let it turn on.
     */
    public static void setTargetSignalStrength(boolean targetSignalStrength) {
        if (targetSignalStrength) {
            CtsAdViewSettings.targetSignalStrength = isPermissionAcceptable(Manifest.permission.ACCESS_NETWORK_STATE);
        } else {
            CtsAdViewSettings.targetSignalStrength = targetSignalStrength;
        }
    }

    public static boolean isTargetProviderName() {
        return targetProviderName;
    }

    public static void setTargetProviderName(boolean targetProviderName) {
        if (targetProviderName) {
            CtsAdViewSettings.targetProviderName = isPermissionAcceptable(Manifest.permission.ACCESS_NETWORK_STATE);
        } else {
            CtsAdViewSettings.targetProviderName = targetProviderName;
        }
    }

    public static boolean isTargetLocation() {
        return targetLocation;
    }

    public static void setTargetLocation(boolean targetLocation) {
        if (targetLocation) {
            // Either location permission is enough: with only coarse granted the flag turns on,
            // and with neither it stays false.
            CtsAdViewSettings.targetLocation = isPermissionAcceptable(Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionAcceptable(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            CtsAdViewSettings.targetLocation = targetLocation;
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        CtsAdViewSettings.debug = debug;
    }
}
