/*
 * Tracks the secondary earbud's connection through the GNP system-monitor command. On connection
 * it asks which keys can be read and which can be subscribed to. The readable-keys reply is sent
 * straight back as one get for all those keys, and the subscribable-keys reply leads to a
 * subscription to key 0x0a if that key is listed. Get replies and events are parsed as key and
 * value triples, and only the secondary earbud key updates the peer and asks the caller to
 * publish.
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
 * This class provide the GNPROTO_BUSID_SYSMON busid.
 * Communication via gnprotocol class (with cmd and subcmd)
 */
public class Sysmon {
    private static final String TAG = "SysMon";
    private static final boolean D = BuildConfig.LOGCAT;
    /**
     * The peer whose request queue receives the commands and whose secondary earbud state is
     * updated.
     */
    private final BtPeer mBtPeer;

    public Sysmon(BtPeer btp) {
        mBtPeer = btp;
    }

    /**
     * Call when connection has been established
     */
    public void onConnected() {
        sendGetSupported();
    }

    private void sendGetSupported() {
        if (D) Log.d(TAG, "sendGetSupported");
        // Get cmd.
        GnProtocol gnP1 = GnProtocol.cmdFactor(GNP_SYSMON_CMD, GNP_SYSMON_CMD_SUPPORTED_GET, ATTRIB_READ, LEN_BASIC);
        // Both queries are reads with basic length, and their replies drive the follow-up get and
        // subscribe in handleResponse.
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnP1));
        // Subscribe cmd.
        GnProtocol gnP2 = GnProtocol.cmdFactor(GNP_SYSMON_CMD, GNP_SYSMON_CMD_SUPPORTED_SUBSCRIBE, ATTRIB_READ, LEN_BASIC);
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnP2));
    }

    // Send a sysmon/get command.
    private void sendGet(byte... data) {
        // The length field grows by one per key byte, e.g. three keys give LEN_BASIC + 3; get is a
        // read, while subscribe below is a write.
        GnProtocol gnp = GnProtocol.cmdFactor(GNP_SYSMON_CMD, GNP_SYSMON_CMD_GET, ATTRIB_READ, (byte)(LEN_BASIC + data.length));
        gnp.setPayload(data);
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnp));
    }

    // Send a sysmon/subscribe command.
    private void sendSubscribe(byte... data) {
        GnProtocol gnp = GnProtocol.cmdFactor(GNP_SYSMON_CMD, GNP_SYSMON_CMD_SUBSCRIBE, ATTRIB_WRITE, (byte)(LEN_BASIC + data.length));
        gnp.setPayload(data);
        mBtPeer.serviceRwRequests(new BtPeer.RwReq(gnp));
    }

    /**
     * Handle a response from the headset
     */
    public boolean handleResponse(GnProtocol gnProtocol) {
        boolean shouldPublishInfo = false;
        if (gnProtocol.getCmd() == GNP_SYSMON_CMD) {
            final byte[] pay = gnProtocol.getData();
            switch (gnProtocol.getSubCmd()) {
                case GNP_SYSMON_CMD_SUPPORTED_GET:
                    // Supported get.
                    if (D) Log.d("SYSMON_SUPP_GET", Arrays.toString(pay));
                    // The reply payload goes out unchanged as the get payload, so all listed keys
                    // are asked for in one command; an empty list sends a get with basic length.
                    sendGet(pay);
                    break;

                case GNP_SYSMON_CMD_GET:
                case GNP_SYSMON_CMD_GET_EVENT:
                    // Get response and Event.
                    // Payload should be triple byte; 1st = key, 2nd/3rd = value.
                    if (D) Log.d("SYSMON_GET/EVENT", Arrays.toString(pay));
                    int N = pay.length;
                    // A 6-byte payload yields triples at offsets 0 and 3. A length that is not a
                    // multiple of 3 is only logged and nothing is parsed, and an empty payload
                    // passes the check but loops zero times.
                    if ((N%3) == 0) {
                        for (int i=0; i<N; i+=3) {
                            int key = pay[i];
                            // Byte i+1 is the low part and byte i+2 the high part, e.g. bytes 0x01
                            // and 0x00 give 1.
                            int value = pay[i+1] + (pay[i+2]<<8);
                            if (D) Log.d("SYSMON data", "subcmd: "+gnProtocol.getSubCmd()+" key:"+key+" value="+value);
                            switch(key) {
                                case GNP_SYSMON_KEY_LEFT_SIDE_CONNECTED:
                                    // secondary earbud connection state
                                    shouldPublishInfo = true;
                                    // Only a value of exactly 1 counts as connected; any other
                                    // value sets NOTCONNECTED.
                                    mBtPeer.setSecondaryEarbudConnectionState(Headset.Supported.YES,
                                            value == 0x01 ? Headset.ConnectStatus.CONNECTED : Headset.ConnectStatus.NOTCONNECTED);
                                    break;
                                default:
                                    // ignore
                            }
                        }
                    } else  if (D) Log.w("SYSMON data", "unexpected data length:"+N+" ");
                    break;

                case GNP_SYSMON_CMD_SUPPORTED_SUBSCRIBE:
                    if (D) Log.d("SYSMON_SUPP_SUBSCRIBE", Arrays.toString(pay));
                    // If 0x0a is not in the list, no subscribe is sent.
                    for (byte b : pay) {
                        // only subscribe to key 0x0a
                        if (b == 0x0a) {
                            sendSubscribe((byte)0x0a);
                            // don't send more than one.
                            break;
                        }
                    }
                    break;
            }
        }
        return shouldPublishInfo;
    }

    public boolean handleNak(GnProtocol reply, GnProtocol request) {
        // Always true, since every NAK changes the secondary earbud state below.
        boolean shouldPublishInfo = true;
        if (D) Log.w(TAG, " NAK, cmd was " + String.format("%02X", request.getCmd()) + " subcmd: " + String.format("%02X", request.getSubCmd()));
        // Any NAK marks the secondary earbud state as unsupported
        mBtPeer.setSecondaryEarbudConnectionState(Headset.Supported.NO, Headset.ConnectStatus.CONNECTED);
        return shouldPublishInfo;
    }

    public boolean handleAck(GnProtocol gnProtocol) {
        // ACKs never ask for publishing here, unlike in BaseInfo.
        boolean shouldPublishInfo = false;
        if (D) Log.d("SYSMON ", "ack");
        return shouldPublishInfo;
    }
}
