/*
 * Sends a call-control event frame with length byte 7. The low byte of the client's arg1 is
 * written at data index GNP_CC_PHONE_OFFSET, and the rest of the data is left as cmdFactor built
 * it.
 */
package com.cylarex.jabraservice.commands.eventRequest;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.GnProtocol;

class PhoneOffsetEventRequest extends AbstractClientEventRequestHandler {

    public PhoneOffsetEventRequest(int clientEventMessage, byte gnCommand, byte gnSubCommand) {
        super(clientEventMessage, gnCommand, gnSubCommand);
    }

    @Nullable
    @Override
    protected GnProtocol createGnProtocol(@NonNull BtPeer btp, @NonNull Message msg, byte cmd, byte subCmd) {
        GnProtocol gnP = GnProtocol.cmdFactor(cmd, subCmd, ATTRIB_EVENT, (byte) 7);
        // Only the low 8 bits of arg1 survive the cast.
        gnP.setDataByte(GNP_CC_PHONE_OFFSET, (byte) msg.arg1);
        return gnP;
    }
}
