/*
 * Runs as a foreground service whose ongoing notification lists the Bluetooth devices it tracks,
 * each with the last event code recorded for its address. Events arrive two ways: requestStart
 * passes an address and event to onStartCommand, and the registered receiver handles the
 * state-changed broadcast and adapter on/off changes. Both paths update the shared device map and
 * then rebuild the notification. The service binds once to the service class it launches, and
 * through Messengers asks it to select a headset when a single candidate remains. When the map
 * becomes empty it unbinds and stops itself.
 */
package com.cylarex.jabraservice;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible for:
 * - starting the persistent JabraService
 * - listening to broadcasts from JabraService
 * - reselecting a headset when the prioritized headset has disconnected and no other headset is selected
 * - updating the persistent notification icon
 *
 */
public class LaunchService extends Service {

    private static final String TAG = "LaunchService";

    /**
     * Debug switch from the build config; it gates logging and also the "D:" text that
     * getTextForDevice shows for disconnect events.
     */
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * Wraps the bound service's binder; it is set in onServiceConnected and nulled in
     * onServiceDisconnected, and sendServiceMessage drops messages while it is null.
     */
    protected Messenger mService;

    private BluetoothAdapter mAdapter; // used for getting names only

    /**
     * Last event code per device address. onStartCommand and connect broadcasts add or overwrite
     * entries, disconnect broadcasts remove them, and the adapter turning off clears the map; its
     * size decides the notification layout and whether the service stops.
     */
    private Map<String, Integer> mDevices = new ConcurrentHashMap<>();

    /**
     * Holds the result of bindService, so later start commands do not bind a second time.
     */
    private boolean mIsBound = false;

    /**
     * Kept for the service's lifetime, so each update reuses the icons, title and flags set in
     * onCreate and changes only the text and style.
     */
    NotificationCompat.Builder nb;

    private MyBroadcastReceiver receiver;

    /**
     * Both startForeground and notify use this ID, so each update replaces the foreground
     * notification instead of adding another.
     */
    private static int NOTIF_ID=42;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started, through requestStart.
        return null;
    }

    @Override
    public void onCreate() {
        if (D) Log.d(TAG, "onCreate");
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        // register broadcast receiver
        IntentFilter iF = new IntentFilter();
        iF.addAction(BROADCAST_JABRA_STATE_CHANGED);
        // Adapter on/off changes; the receiver clears the map when the adapter turns off.
        iF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        receiver = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(receiver, iF);

        // init notification
        nb = new NotificationCompat.Builder(getApplicationContext());
        nb.setSmallIcon(R.drawable.ic_notif);
        nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.jabra_logo_xhdpi));
        // Ongoing and not auto-cancelled, so the user cannot dismiss it while the service is in
        // the foreground; local-only keeps it from being bridged to other devices.
        nb.setAutoCancel(false);
        nb.setLocalOnly(true);
        nb.setOngoing(true);
        nb.setContentTitle(getString(R.string.app_name));

        // Priority depends on the API level: LOW from O on, MIN from Jelly Bean up to O, and no
        // priority call on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setPriority(NotificationCompat.PRIORITY_LOW);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nb.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        // put it to foreground mode
        startForeground(NOTIF_ID, nb.build());
    }

    @Override
    public void onDestroy() {
        if (D) Log.d(TAG, "onDestroy");
        unregisterReceiver(receiver);
    }

    /**
     * Entry point for other components. It sends the address and event code as extras to
     * onStartCommand, which starts the service if needed or otherwise reaches the running
     * instance.
     */
    public static void requestStart(Context ctx, String address, int event) {
        if (D) Log.d(TAG, "starting LaunchService");
        final Intent i = new Intent(ctx.getApplicationContext(), LaunchService.class);
        i.putExtra(BROADCAST_JABRA_STATE_CHANGED_DEVICE, address);
        i.putExtra(BROADCAST_JABRA_STATE_CHANGED_EVENT, event);
        ctx.startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (D) Log.d(TAG, "onStartCommand, flags:" + flags);

        // Reads the extras written by requestStart; after a restart this can be a redelivered
        // intent (see the return value).
        final Bundle extras = intent.getExtras();
        // EVENT_NONE is the fallback when the event extra is missing.
        final String address = extras.getString(BROADCAST_JABRA_STATE_CHANGED_DEVICE);
        final int event = extras.getInt(BROADCAST_JABRA_STATE_CHANGED_EVENT, EVENT_NONE);
        final String name = mAdapter.getRemoteDevice(address).getName();
        if (D) Log.d(TAG, "onStartCommand, address, name:" + address + ", " + name);

        // A known device keeps its stored event. Only a new address, or one still holding
        // EVENT_NONE, takes the incoming event.
        if(!mDevices.containsKey(address) || mDevices.get(address) == EVENT_NONE)
            mDevices.put(address, event);

        // Rebuilt right after the map changes, so the text matches the stored events.
        updateNotification();

        // Binding happens on the first start command; onServiceConnected then picks a headset from
        // whatever the map holds at that moment.
        if(!mIsBound) {
            Intent serviceIntent = new Intent(getApplicationContext(), JabraService.class);
            // BIND_AUTO_CREATE creates the bound service if it is not running. A false result
            // leaves mIsBound false, so the next start command tries again.
            mIsBound = bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            if(!mIsBound && D) Log.d(TAG, "bindService failed");
        } else if(D) {
            Log.d(TAG, "already bound to JabraService");
        }

        // If the process is killed, the system restarts the service and delivers the last intent
        // again, replaying its address and event into onStartCommand.
        return START_REDELIVER_INTENT;
    }




    /**
     * Set as replyTo on every outgoing message, so replies from the bound service arrive at
     * ServiceRequestHandler.
     */
    final Messenger mMessenger = new Messenger(new ServiceRequestHandler());

    class ServiceRequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (D) Log.d(TAG, "onServiceConnected");
            mService = new Messenger(service);

            // send message to select last connected headset
            final List<String> temp = new ArrayList<>();
            // Collects the addresses whose stored code is 8 or 10. Example: if A holds 8 and B
            // holds 3, only A qualifies and is selected; if B held 10, both would qualify and
            // nothing is sent.
            for(String addr : mDevices.keySet()) {
                if(mDevices.get(addr) == 8 ||
                    mDevices.get(addr) == 10)
                    temp.add(addr);
            }

            // MSG_SELECT_HEADSET is sent only when exactly one candidate exists;
            // with zero or several, nothing is selected.
            if(temp.size() == 1) {
                sendServiceMessage(MSG_SELECT_HEADSET, KEY_HEADSET_ADDRESS, temp.get(0));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (D) Log.d(TAG, "onServiceDisconnected");
            // Clearing the Messenger turns later sends into no-ops until onServiceConnected runs
            // again.
            mService = null;
        }
    };

    /**
     * Packs one string under the given key into a Bundle and sends it with both int arguments set
     * to zero.
     */
    private void sendServiceMessage(int what, final String key, final String value){
        Bundle b = new Bundle();
        b.putString(key, value);
        sendServiceMessage(what, 0, 0, b);
    }

    private void sendServiceMessage(int what){
        sendServiceMessage(what, 0, 0, null);
    }

    /**
     * Failure is only logged; the caller is not told. While JabraService is not bound nothing is
     * sent; onServiceConnected makes the selection once it is.
     */
    private void sendServiceMessage(int what, int arg1, int arg2, Bundle data){
        if (mService == null) return;
        try {
            Message msg = android.os.Message.obtain(null, what, arg1, arg2);
            msg.replyTo = mMessenger;
            msg.setData(data);
            // Messenger.send throws RemoteException when the receiving process has died; the catch
            // below logs it.
            mService.send(msg);
        }
        catch (RemoteException e) {
            Log.e(TAG, "sendServiceMessage failed", e);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (D) Log.d(TAG, "MyBroadcastReceiver:" + intent);

            final Bundle extras = intent.getExtras();
            boolean checkForReselection = false;

            // Only STATE_OFF acts here; emptying the map makes the check below unbind and stop the
            // service.
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                // A missing state extra reads as -1 and falls to default, so nothing changes.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)){
                    case BluetoothAdapter.STATE_OFF: mDevices.clear(); break;
                    default: break;
                }
            }
            else if(BROADCAST_JABRA_STATE_CHANGED.equals(intent.getAction()) && extras != null){
                // A missing event extra reads as 0 and is then handled like any other unlisted
                // code.
                final Integer event = extras.getInt(BROADCAST_JABRA_STATE_CHANGED_EVENT);
                final String address = extras.getString(BROADCAST_JABRA_STATE_CHANGED_DEVICE);
                if (D) Log.d(TAG, "MyBroadcastReceiver:" + address + " " + event);
                if(address != null) {
                    // Connect events overwrite the stored event; disconnect events remove the
                    // device; any other code changes nothing.
                    switch (event) {
                        case ACL_CONNECTED:
                        case ACL_CONNECTED_AFTER_BONDING:
                        case HS_PROF_CONNECTED:
                        case A2DP_PROF_CONNECTED:
                            mDevices.put(address, event);
                            break;
                        case ACL_DISCONNECTED:
                        case HS_PROF_DISCONNECTED:
                        case A2DP_PROF_DISCONNECTED:
                            if(D) Log.d(TAG, address + " has disconnected");
                            mDevices.remove(address);
                            // Only a disconnect can leave a single headset behind, so reselection
                            // is checked only on this path.
                            checkForReselection = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Runs for every received broadcast, including ones that left the map unchanged.
            updateNotification();

            // With no devices left, the service unbinds and stops. unbindService throws
            // IllegalArgumentException when the connection is not bound, for example after
            // bindService failed, so that case is ignored.
            if (mDevices.isEmpty()) {
                try {
                    unbindService(mConnection);
                } catch (IllegalArgumentException e) { /* ignore */ }
                if (D) Log.d(TAG, "stopping service");
                stopSelf();
            }
            else if (checkForReselection) {
                // Reselects only when exactly one device remains and its stored code is 8 or 10.
                // Example: A and B are tracked, B disconnects, and A holds 10, so A is sent with
                // MSG_SELECT_HEADSET.
                if(mDevices.size() == 1) {
                    // only one headset left; select it if it is connected or selected
                    for (String addr : mDevices.keySet()) {
                        if (mDevices.get(addr) == 8 ||
                                mDevices.get(addr) == 10)
                            sendServiceMessage(MSG_SELECT_HEADSET, KEY_HEADSET_ADDRESS, addr);
                    }
                }
            }
        }
    };

    /**
     * Update the persistent icon, and the text in the notification facility.
     */
    private void updateNotification() {
        if(D) Log.d(TAG, "updateNotification " + mDevices.size() + " devices");
        // With two or more devices, an inbox style gets one line per device, and a "+..." summary
        // once there are more than five; the collapsed text is "...".
        if(mDevices.size() > 1) {
            NotificationCompat.InboxStyle ib = new NotificationCompat.InboxStyle();

            for(String address : mDevices.keySet()) {
                final BluetoothDevice dev = mAdapter.getRemoteDevice(address);
                final String name = dev.getName();
                final int lastEvent = mDevices.get(address);
                if(D) Log.d(TAG, "updateNotification " + name + " lastEvent:" + lastEvent);
                ib.addLine(getTextForDevice(name, lastEvent));
            }

            if(mDevices.size() > 5)
                ib.setSummaryText("+...");

            nb.setContentText("...");
            nb.setStyle(ib);
        }
        else if(!mDevices.isEmpty()){
            // The style is cleared so that inbox lines from an earlier multi-device update do not
            // remain.
            nb.setStyle(null);
            // The map holds exactly one key here, so the iterator's first key is that device.
            final String address = mDevices.keySet().iterator().next();
            final BluetoothDevice dev = mAdapter.getRemoteDevice(address);
            final String name = dev.getName();
            final int lastEvent = mDevices.get(address);
            nb.setContentText(getTextForDevice(name, lastEvent));
        }
        else {
            // With an empty map the text is blank; on the receiver path the service stops right
            // after this.
            nb.setStyle(null);
            nb.setContentText("");
        }

        // Reusing the foreground ID updates the ongoing notification in place.
        NotificationManagerCompat.from(getApplicationContext()).notify(NOTIF_ID, nb.build());
    }

    /**
     * Same event groups as the receiver. For disconnect events the text stays empty unless debug
     * logging is on. Any other code, including EVENT_NONE, shows the name in parentheses.
     */
    private String getTextForDevice(final String name, final int lastEvent){
        // Example: name "X" gives "X" for a connect code, "" for a disconnect code when D is false
        // (which makes an empty inbox line), and "(X)" for EVENT_NONE or 0.
        String text = "";
        switch(lastEvent) {
            case ACL_CONNECTED:
            case ACL_CONNECTED_AFTER_BONDING:
            case HS_PROF_CONNECTED:
            case A2DP_PROF_CONNECTED:
                text = name;
                break;
            case ACL_DISCONNECTED:
            case HS_PROF_DISCONNECTED:
            case A2DP_PROF_DISCONNECTED:
                if(D) text = "D:" + name;
                break;
            default:
                text = "(" + name + ")";
                break;
        }
        return text;
    }
}
