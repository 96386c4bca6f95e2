/*
 * Writes the mute-reminder setting from arg1 as a single data byte and caches arg1 in
 * mHeadset.muteReminder.
 */
package com.cylarex.jabraservice.commands.writerequest;

import android.os.Message;
import android.support.annotation.NonNull;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class SetConfigMuteReminderWriteRequestHandler extends AbstractClientWriteRequestHandler {

    public SetConfigMuteReminderWriteRequestHandler(int getRequestId, byte cmdHex, byte scmdHex) {
        super(getRequestId, cmdHex, scmdHex);
    }

    @Override
    public void handleRequest(@NonNull BtPeer btp, @NonNull Message msg) {
        final GnProtocol gnP = createGnProtocol(7);
        gnP.setDataByte(0, (byte) msg.arg1);
        // The cache holds the full int and is set before writeRequest. The packet carries only the
        // low byte, so 257 is sent as 1.
        btp.mHeadset.muteReminder = msg.arg1;
        writeRequest(btp, msg, gnP);
    }

}
