/*
 * Checks when LaunchService is started, which headset it selects for its bound client, and when it
 * stops itself. It also checks how the service's ongoing notification reads, and
 * ServiceVersionChecker. Receivers request the start, and startRequested then plays Android's
 * part: it takes the next started-service intent and calls onStartCommand on one LaunchService
 * kept for the test. Headset events arrive as STATE_CHANGED broadcasts, and the looper is pumped
 * after each so the service has reacted before the asserts.
 */
package com.cylarex.jabraservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 2 (auto-launch and its notification) and job 11 (the version check). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String OTHER = "50:C9:71:00:00:02";
    private final ServiceHarness h = new ServiceHarness();
    /**
     * Built on the first start and reused, so a later start reaches the same running service.
     */
    private ServiceController<LaunchService> launch;

    @After
    public void tearDown() {
        h.close();
    }

    private void stateChanged(String address, int event) {
        h.app.sendBroadcast(new Intent("com.cylarex.jabraservice.action.STATE_CHANGED")
                .putExtra("com.cylarex.jabraservice.device", address)
                .putExtra("com.cylarex.jabraservice.event", event));
        // Pumping lets the receivers and the service handle the event before the caller asserts.
        ServiceHarness.pump();
    }

    /** Runs the LaunchService start that the receivers asked for, as Android would. */
    private LaunchService startRequested() {
        final LaunchService service = startRequestedUnpumped();
        ServiceHarness.pump();
        return service;
    }

    /**
     * Leaves the looper unpumped, so several starts can be delivered before any is processed.
     */
    private LaunchService startRequestedUnpumped() {
        final Intent start = shadowOf(h.app).getNextStartedService();
        assertEquals(LaunchService.class.getName(), start.getComponent().getClassName());
        if (launch == null) {
            launch = Robolectric.buildService(LaunchService.class, start).create();
        }
        launch.get().onStartCommand(start, 0, 1);
        return launch.get();
    }

    private Notification notification() {
        final NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 42.
        return shadowOf(nm).getNotification(42);
    }

    private static String selected(LaunchService service) {
        final BoundClientHandler.BoundClient bc = BoundClientHandler.clientFromReplyTo(service.mMessenger);
        // Null when the service's messenger has no bound client, or the client has no peer
        // selected.
        return (bc == null || bc.getBtPeer() == null) ? null : bc.getBtPeer().mHeadset.bluetoothAddress;
    }

    @Test
    public void headsetProfileUpStartsLaunchServiceWhichSelectsTheHeadset() {
        h.bind();
        final BluetoothDevice device = h.device(ServiceHarness.ADDRESS, "Jabra Elite 65t");
        // The headset profile coming up for a name that fits makes the receivers request a
        // LaunchService start.
        h.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        ServiceHarness.pump();

        final LaunchService service = startRequested();
        assertEquals(ServiceHarness.ADDRESS, selected(service));
        final Notification n = notification();
        assertEquals(h.app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jabra Elite 65t", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The same notification also serves as the service's foreground notification.
        assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void aNameOutsideThePatternStartsNothing() {
        // Neither "Jabra Headset" nor "Jabra Sport Pulse" fits the name pattern, so events 8 and 2
        // start no service.
        h.device(ServiceHarness.ADDRESS, "Jabra Headset");
        stateChanged(ServiceHarness.ADDRESS, 8);
        h.device(OTHER, "Jabra Sport Pulse");
        stateChanged(OTHER, 2);
        assertNull(shadowOf(h.app).getNextStartedService());
    }

    @Test
    public void notificationWordsEachHeadsetByItsLastEvent() {
        h.bind();
        h.device(ServiceHarness.ADDRESS, "Jabra Sport Coach");
        h.device(OTHER, "Jabra Pace");
        // Event 255 words the text as the name in brackets; event 10 then words it as the plain
        // name.
        LaunchService.requestStart(h.app, ServiceHarness.ADDRESS, 255);
        startRequested();
        assertEquals("(Jabra Sport Coach)", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        stateChanged(ServiceHarness.ADDRESS, 10);
        assertEquals("Jabra Sport Coach", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With a second headset, the text becomes "..." and the inbox lines list both.
        stateChanged(OTHER, 2);
        final Notification n = notification();
        assertEquals("...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void selectsOnlyWithOneCandidateAndAgainAfterADisconnect() {
        h.bind();
        h.device(ServiceHarness.ADDRESS, "Jabra Elite 25e");
        h.device(OTHER, "Jabra Elite Active");
        // Two starts for two headsets are delivered before pumping; with two candidates, none is
        // selected.
        LaunchService.requestStart(h.app, ServiceHarness.ADDRESS, 8);
        LaunchService.requestStart(h.app, OTHER, 10);
        startRequestedUnpumped();
        final LaunchService service = startRequested();
        assertNull(selected(service));

        // Event 7 for OTHER leaves a single candidate, which is then selected.
        stateChanged(OTHER, 7);
        assertEquals(ServiceHarness.ADDRESS, selected(service));
        assertFalse(shadowOf(service).isStoppedBySelf());

        stateChanged(OTHER, 10);
        // With the bound connection lost and events 9 and 1 following, no candidate remains, and
        // the service stops itself.
        shadowOf(h.app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        stateChanged(OTHER, 9);
        stateChanged(ServiceHarness.ADDRESS, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffStopsLaunchService() {
        h.bind();
        h.device(ServiceHarness.ADDRESS, "Jabra Elite 65t");
        LaunchService.requestStart(h.app, ServiceHarness.ADDRESS, 8);
        final LaunchService service = startRequested();
        // Adapter off stops the service.
        h.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ServiceHarness.pump();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void versionCheckReadsTheInstalledVersionCode() {
        // The installed app passes the check; an install whose versionCode is 1081398 fails it,
        // and so does a missing package.
        assertTrue(ServiceVersionChecker.isJabraServiceUpToDate(h.app));

        final PackageInfo old = new PackageInfo();
        old.packageName = "com.cylarex.jabraservice";
        old.versionCode = 1081398;
        shadowOf(h.app.getPackageManager()).installPackage(old);
        assertFalse(ServiceVersionChecker.isJabraServiceUpToDate(h.app));

        shadowOf(h.app.getPackageManager()).removePackage("com.cylarex.jabraservice");
        assertFalse(ServiceVersionChecker.isJabraServiceUpToDate(h.app));
    }
}
