/*
 * Launches apps and starts LaunchService through a Context that is held only weakly, so this
 * object does not keep the context alive. When the context has been collected, each call does
 * nothing, and launchIntentForPackage returns false.
 */
package com.cylarex.jabraservice.internal.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.LaunchService;
import com.cylarex.jabraservice.internal.IAppLauncher;

import java.lang.ref.WeakReference;

public class AppLauncherImpl implements IAppLauncher {
    private static final String TAG = "AppLauncherImpl";
    private final WeakReference<Context> mContextWeakReference;

    public AppLauncherImpl(Context context) {
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public boolean launchIntentForPackage(@NonNull String packageName) {
        // A collected context skips everything and returns false without logging.
        Context context = mContextWeakReference.get();
        if (context != null) {
            final PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // NEW_TASK lets startActivity run from a non-Activity context.
                // RESET_TASK_IF_NEEDED is added alongside it.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any exception from startActivity is caught and logged, and the method then falls
                // through to return false.
                try {
                    if (BuildConfig.LOGCAT)
                        Log.d(TAG, "Launching:" + packageName);
                    context.startActivity(launchIntent);
                    return true;
                } catch (Exception e) {
                    if (BuildConfig.LOGCAT)
                        Log.e(TAG, "failed to launch: " + packageName + "." + e);
                }
            } else {
                if (BuildConfig.LOGCAT)
                    Log.w(TAG, "unable to launch:" + packageName);
            }
        }
        // False covers three cases: a collected context, a package with no launch intent, and a
        // failed start.
        return false;
    }

    @Override
    public void requestStart(String address, int eventType) {
        Context context = mContextWeakReference.get();
        if (context != null) {
            LaunchService.requestStart(context, address, eventType);
        }
    }
}
