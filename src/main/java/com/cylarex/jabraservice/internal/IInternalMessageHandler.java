/*
 * Defines the internal Message ids 1 through 10 and the operations for building, posting, delaying
 * and removing those messages. Messages can be keyed by a Bluetooth address, and startup messages
 * can be added for one peer and removed again.
 */
package com.cylarex.jabraservice.internal;

import android.os.Message;
import android.support.annotation.IntDef;

import com.cylarex.jabraservice.BtPeer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IInternalMessageHandler {

    int MSG_INTERNAL_CLEANUP = 1;
    int MSG_INTERNAL_DO_RECONNECT = 2;
    int MSG_INTERNAL_DO_DISCONNECT = 3;
    int MSG_INTERNAL_GAIA_START = 4;
    int MSG_INTERNAL_BATTERY_STATUS = 5;
    int MSG_INTERNAL_GNP_START = 6;
    int MSG_INTERNAL_BUTTON_LOW_TIMEOUT = 7;
    int MSG_INTERNAL_SEND_SELECT_PARTITION_CMD = 8;
    int MSG_INTERNAL_SEND_OTA_START_CMD = 9;
    int MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD = 10;

    /**
     * SOURCE retention keeps MsgId out of compiled classes. It only lets lint check that an int
     * argument is one of the listed ids, so any new id must be added to this list as well as
     * declared above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            MSG_INTERNAL_CLEANUP,
            MSG_INTERNAL_DO_RECONNECT,
            MSG_INTERNAL_DO_DISCONNECT,
            MSG_INTERNAL_GAIA_START,
            MSG_INTERNAL_BATTERY_STATUS,
            MSG_INTERNAL_GNP_START,
            MSG_INTERNAL_BUTTON_LOW_TIMEOUT,
            MSG_INTERNAL_SEND_SELECT_PARTITION_CMD,
            MSG_INTERNAL_SEND_OTA_START_CMD,
            MSG_INTERNAL_SEND_OTA_SOFTWARE_VERSION_CMD
    })
    public @interface MsgId {
    }

    void addStartupMessages(BtPeer btp);

    void removeStartupMessages();

    Message buildMessage(@MsgId int msgId, String btAddress);

    boolean sendMessage(Message message);

    /**
     * Removal either targets every message with an id or, through the overload below, only those
     * for one address.
     */
    void removeMessages(@MsgId int msgId);

    void removeMessages(@MsgId int msgId, String btAddress);

    boolean sendMessageDelayed(Message message, long delayMillis);
}
