package com.cylarex.jabraservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reports whether the com.cylarex.jabraservice package is installed at a high enough version.
 */
public class ServiceVersionChecker {
    public static boolean isJabraServiceUpToDate(Context c)
    {
        PackageManager pmPack = c.getPackageManager();

        try
        {
            // If the package is not installed, the result is false.
            PackageInfo pack = pmPack.getPackageInfo("com.cylarex.jabraservice", 0);

            // Version codes below 1081399 count as out of date.
            if(pack.versionCode < 1081399) // old version
                return false;
            else
                return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
