/*
 * Builds the handlers for event frames received from the headset, one per GN command family. Each
 * handler is given the command byte it matches and the collaborators it uses. Every handler gets
 * the client broadcaster, while the MMI converter, internal message handler, button-state holder,
 * app launcher, reply messenger, firmware download manager and image cache go only to the handlers
 * whose constructors take them. Each call creates new instances, so stateful handlers such as the
 * body-monitor fit window start empty in every returned array and keep their state only within
 * that array.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.internal.IAppLauncher;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

public class ClientEventResponseFactory {
    public ClientEventResponseHandler[] createHandlers(
            IClientBroadcaster clientBroadcaster,
            IMmiButtonEventConverter mmiButtonEventConverter,
            IInternalMessageHandler internalMsgHandler,
            FileBtPeerDownloadManager btPeerDownloadManager,
            ImageFileCache imageFileCache,
            IAppLauncher appLauncher,
            IButtonHighStateHolder buttonHighStateHolder,
            IReplyToMessenger replyToMessenger) {
        
        // The base handle() compares only the command byte, so the command constant passed here
        // decides which frames each entry accepts.
        return new ClientEventResponseHandler[] { 
                new StatusCommandEventResponseHandler(GNP_STATUS_CMD, clientBroadcaster),
                new EhsCommandEventResponseHandler(GNP_EHS_CMD, clientBroadcaster),
                new MmiCommandEventResponseHandler(GNP_MMI_CMD, clientBroadcaster, 
                        mmiButtonEventConverter, internalMsgHandler, buttonHighStateHolder, appLauncher),
                new TransparentCommandEventResponseHandler(GNP_TRANSPARENT_CMD, 
                        clientBroadcaster, replyToMessenger),
                new FwuCommandEventResponseHandler(GNP_FWU_CMD, clientBroadcaster, btPeerDownloadManager, imageFileCache, internalMsgHandler),
                new BodyMonitorCommandEventResponseHandler(GNP_BODY_MONITOR_CMD, clientBroadcaster),
                new ConfigCommandEventResponseHandler(GNP_CONFIG_CMD, clientBroadcaster),
                new SysmonCommandEventResponseHandler(GNP_SYSMON_CMD, clientBroadcaster),
                new IdentCommandEventResponseHandler(GNP_IDENT_CMD, clientBroadcaster),
                new DeviceCommandEventResponseHandler(GNP_DEVICE_CMD, clientBroadcaster)
        };
    }

}
