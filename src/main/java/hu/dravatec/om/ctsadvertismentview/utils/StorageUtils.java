/*
 * Small static helpers for storage: whether external storage is mounted, whether a raw resource
 * with a given name exists, and how much of external storage is free as a percentage.
 */
package hu.dravatec.om.ctsadvertismentview.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import hu.dravatec.om.ctsadvertismentview.CtsAd;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StorageUtils {

    private static final String APP_DIR_NAME = "NLCalomszotar";
    private static final String RECORDINGS_DIR_NAME = "alomnaplo";

    private static final DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");


    public static boolean checkExternalStorageAvailable() {
        boolean available = false;

        String SdDirState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; any other state, including a read-only mount, gives false.
        available = Environment.MEDIA_MOUNTED.equals(SdDirState);

        return available;
    }

    public static Boolean resourceExists(String resourceName){
        // Resource names cannot contain hyphens, so "intro-ad" is looked up as raw resource
        // "intro_ad"; getIdentifier returns 0 when nothing matches, which gives false, as does any
        // exception.
        String resourceNameCorrected = resourceName.replace("-","_");
        try {
            int resourceId = CtsAd.getContext().getResources().getIdentifier(resourceNameCorrected, "raw", CtsAd.getContext().getPackageName());
            return (resourceId > 0);
        } catch (Exception e)
        {
            return false;
        }
    }

    public static double getAvailableSpacePercentage(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBlocks = -1;
        long availableBlocks = -1;
        // API 18 added the long-returning block counts; older versions fall back to the int ones.
        if (Build.VERSION.SDK_INT>=18){
            totalBlocks = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Casting before dividing avoids integer division: 250 available of 1000 total gives 0.25
        // * 100 = 25.0.
        double availPercent = (double)availableBlocks/totalBlocks * 100;
        Log.i("StorageUtils","Blocks " + totalBlocks + " available: "+ availableBlocks);
        Log.i("StorageUtils","Blocks available percent " + String.valueOf(availPercent));
        return availPercent;
    }



}
