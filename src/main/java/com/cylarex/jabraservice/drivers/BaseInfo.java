/*
 * Reads a headset's identity over GNP. On connection it queues a PID read and then a version read,
 * and the replies, NAKs and ACKs that come back are turned into headset fields. Each handler
 * returns whether the caller should publish the headset info. PID and version replies and their
 * NAKs return true, as does every ACK, and anything else returns false.
 */
package com.cylarex.jabraservice.drivers;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;

import java.util.Arrays;

/*
 * This class implements the protocol for the GNPROTO_BUSID_IDENT busid.
 * Communication via gnprotocol class (with cmd and subcmd)
 */
public class BaseInfo {
    private static final String TAG = "BaseInfo";
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * The peer whose headset fields and PID the replies update, and whose request queue receives
     * the reads.
     */
    private final BtPeer mBtPeer;

    public BaseInfo(BtPeer btp) {
        mBtPeer = btp;
    }

    /**
     * Call when connection has been established
     */
    public void onConnected() {
        sendGetBaseInfo();
    }

    /**
     * The PID read is queued before the version read; both use basic length and carry no what or
     * replyTo.
     */
    private void sendGetBaseInfo() {
        GnProtocol gnP1 = GnProtocol.cmdFactor(GNP_IDENT_CMD, GNP_IDENT_GET_PID, ATTRIB_READ, LEN_BASIC);
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnP1));
        GnProtocol gnP2 = GnProtocol.cmdFactor(GNP_IDENT_CMD, GNP_IDENT_VERSION, ATTRIB_READ, LEN_BASIC);
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnP2));
    }

    /**
     * Handle a response from the headset
     */
    public boolean handleResponse(GnProtocol gnProtocol) {
        // A PID or version reply asks for publishing, as their NAKs do.
        boolean shouldPublishInfo = false;
        // Replies to other commands skip the switch and return false.
        if (gnProtocol.getCmd() == GNP_IDENT_CMD) {
            final byte[] pay = gnProtocol.getData();
            switch (gnProtocol.getSubCmd()) {
                case GNP_IDENT_VERSION:
                    shouldPublishInfo = true;
                    // {gnstring} max length
                    if (D) Log.d("GNP_IDENT_VERSION", Arrays.toString(pay));
                    // Data byte 0 gives the string length and the text starts at data offset 1,
                    // e.g. a first byte of 5 makes the call take offset 1 and length 5.
                    mBtPeer.mHeadset.version = gnProtocol.getDataString(1, gnProtocol.getDataByte((byte) 0));
                    mBtPeer.mHeadset.versionSupport = Headset.Supported.YES;
                    break;
                case GNP_IDENT_GET_PID:
                    shouldPublishInfo = true;
                    // word PID of the device
                    if (D) Log.d("GNP_IDENT_GET_PID", Arrays.toString(pay));
                    byte pid_low = gnProtocol.getDataByte(GNP_GET_IDENT_PID_OFFSET_LO);
                    byte pid_high = gnProtocol.getDataByte(GNP_GET_IDENT_PID_OFFSET_HI);
                    // Joins the two bytes into an unsigned 16-bit PID, with the masks stopping
                    // sign extension, e.g. low 0x34 and high 0x12 give 0x1234, and a low byte of
                    // -1 adds 255, not -1.
                    mBtPeer.setPid(((pid_high & 0xFF) << 8) + (pid_low & 0xFF));
                    break;
            }
        }
        return shouldPublishInfo;
    }

    public boolean handleNak(GnProtocol reply, GnProtocol request) {
        boolean shouldPublishInfo = false;

        if (D) Log.w(TAG, " NAK, cmd was " + String.format("%02X", request.getCmd()) + " subcmd: " + String.format("%02X", request.getSubCmd()));

        // Chooses by the request's sub-command only, not its command; NAKs for any other
        // sub-command change nothing and return false.
        switch(request.getSubCmd()) {
            case GNP_IDENT_VERSION:
                // Version not supported
                shouldPublishInfo = true;
                mBtPeer.mHeadset.versionSupport = Headset.Supported.NO;
                break;
            case GNP_IDENT_GET_PID:
                // PID not supported
                shouldPublishInfo = true;
                mBtPeer.mHeadset.pidSupport = Headset.Supported.NO;
                break;
        }
        return shouldPublishInfo;
    }

    public boolean handleAck(GnProtocol gnProtocol) {
        boolean shouldPublishInfo = true;
        if (D) Log.d(TAG, "ack");
        return shouldPublishInfo;
    }
}
