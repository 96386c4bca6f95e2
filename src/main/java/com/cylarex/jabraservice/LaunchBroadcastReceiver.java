/*
 * Reacts to a Jabra state-changed broadcast. For events 8 or 10 it takes the device address from
 * the extras, looks up that device's Bluetooth name and checks it against the supported product
 * names. Only on a match does it ask LaunchService to start with that address and event.
 */
package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the LaunchService when a supported Jabra headset reports a state event.
 */
public class LaunchBroadcastReceiver extends BroadcastReceiver {
    
    private static final boolean D = BuildConfig.LOGCAT;
    private static final String TAG = "LaunchBroadcastReceiver";
    
    // Supported headset names
    private static final String headsetNamePattern = "jabra (sport|coach|elite|pace).*";
    
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        
        // A broadcast without extras is ignored.
        if(extras != null) {
            
            Integer event = extras.getInt(BROADCAST_JABRA_STATE_CHANGED_EVENT);
            if(event == null) {
                if(D) Log.d(TAG, "LaunchBroadcastReceiver - null event. "+intent);
            }
            else if(event.intValue() == 8 || 
                    event.intValue() == 10) {
                String mAddress = 
                        extras.getString(BROADCAST_JABRA_STATE_CHANGED_DEVICE);

                BluetoothDevice device = 
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                                        
                String devName = device.getName();
                boolean supported = false;
                
                if(D) Log.d(TAG, "LaunchBroadcastReceiver - checking : "+devName);

                // A device whose name is not known stays unsupported.
                if(devName != null) {
                    Pattern pattern = Pattern.compile(headsetNamePattern);
                    // Lowercasing makes the match case-insensitive, and matches() needs the whole
                    // name to fit the pattern. So "Jabra Elite 65t" becomes "jabra elite 65t" and
                    // passes, while "Jabra Move" does not.
                    Matcher m = pattern.matcher(devName.toLowerCase());
                    supported = m.matches();
                }
                
                if(supported) {
                    LaunchService.requestStart(context, mAddress, event);
                } else {
                    if(D) Log.d(TAG, "no need to start LaunchService for : "+devName);
                }
            }
            
        }
        
    }
}
