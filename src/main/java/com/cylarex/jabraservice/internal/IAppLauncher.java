/*
 * Starts the launch service for a Bluetooth device event, or opens an installed app by package
 * name.
 */
package com.cylarex.jabraservice.internal;

import android.support.annotation.NonNull;

public interface IAppLauncher {
    void requestStart(String btAddress, final int eventType);

    boolean launchIntentForPackage(@NonNull String packageName);
}
