package com.cylarex.jabraservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cylarex.jabraservice.stubs.SimulatedHeadset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs JabraService in Robolectric as Android would, with one bound client Messenger, and pumps the
 * main looper while the link threads work.
 */
public class ServiceHarness {
    /** An address whose OUI Utils.isJabraDevice accepts. */
    public static final String ADDRESS = "50:C9:71:00:00:01";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final List<Message> replies = new ArrayList<>();
    public final Messenger client = collector(replies);
    public ServiceController<JabraService> controller;
    public Messenger service;

    public ServiceHarness() {
        shadowOf(adapter).setEnabled(true);
    }

    /** Names the headset as Bluetooth knows it. */
    public BluetoothDevice device(String address, String name) {
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Tells the system's receivers that the headset's ACL link is up. */
    public void aclConnected(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        pump();
    }

    /** Creates and binds the service; bindService calls reach the same binder. */
    public ServiceHarness bind() {
        controller = Robolectric.buildService(JabraService.class).create();
        final Intent intent = new Intent(app, JabraService.class);
        final IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JabraService.class), binder);
        service = new Messenger(binder);
        return this;
    }

    /** Joins a simulated headset, binds the service and selects the headset over a live link. */
    public SimulatedHeadset connect(SimulatedHeadset headset) throws Exception {
        device(ADDRESS, "Jabra Headset");
        headset.join();
        aclConnected(adapter.getRemoteDevice(ADDRESS));
        bind();
        send(500, 0, 0, address(ADDRESS));
        send(300, 0, 0, null);
        pumpUntil(() -> connected() != null && connected().connected == Headset.ConnectStatus.CONNECTED);
        return headset;
    }

    /** Ends the service as Android would, which clears the peers and clients it keeps. */
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        GnProtocol.flushParseBuffer();
        GaiaProtocol.flushParseBuffer();
    }

    /** Connects a GNP headset and waits until the reads the service makes on its own are done. */
    public SimulatedHeadset connectGnp(SimulatedHeadset headset) throws Exception {
        connect(headset);
        pumpUntil(() -> connected().pidSupport != Headset.Supported.UNKNOWN
                && connected().versionSupport != Headset.Supported.UNKNOWN
                && connected().secondaryEarbudConnectionSupport != Headset.Supported.UNKNOWN);
        return headset;
    }

    public static Bundle address(String address) {
        final Bundle b = new Bundle();
        b.putString("com.cylarex.jabraservice.headsetaddress", address);
        return b;
    }

    /** A client Messenger whose replies land in the given list. */
    public static Messenger collector(List<Message> into) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into.add(Message.obtain(msg));
            }
        });
    }

    public void send(int what, int arg1, int arg2, Bundle data) throws RemoteException {
        post(client, what, arg1, arg2, data);
        pump();
    }

    /** Sends a message from this client without running the looper. */
    public void post(Messenger from, int what, int arg1, int arg2, Bundle data) throws RemoteException {
        final Message msg = Message.obtain(null, what, arg1, arg2);
        msg.replyTo = from;
        if (data != null) {
            msg.setData(data);
        }
        service.send(msg);
    }

    /** The headset of the latest unsolicited update (601), or null. */
    public Headset connected() {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i).what == 601) {
                return (Headset) replies.get(i).getData().getSerializable("com.cylarex.jabraservice.headset");
            }
        }
        return null;
    }

    /** Waits for the first reply with this code and takes it off the list. */
    public Message await(int what) {
        pumpUntil(() -> find(what) != null);
        final Message m = find(what);
        replies.remove(m);
        return m;
    }

    private Message find(int what) {
        for (Message m : replies) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the link threads and the main looper run for about 200 ms. */
    public static void idleBriefly() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            pump();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper, 10 ms of its clock at a time, until the condition holds. */
    public static void pumpUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
