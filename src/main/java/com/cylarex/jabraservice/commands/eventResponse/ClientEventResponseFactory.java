package com.cylarex.jabraservice.commands.eventResponse;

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
        
        // Each handler claims frames by command byte alone, so keep command bytes unique in this
        // list. BodyMonitorCommandEventResponseHandler fills its fit window across calls, so the
        // returned array must be kept and reused rather than rebuilt per frame.
        return new ClientEventResponseHandler[] { 
                new StatusCommandEventResponseHandler((byte) 18, clientBroadcaster),
                new EhsCommandEventResponseHandler((byte) 5, clientBroadcaster),
                new MmiCommandEventResponseHandler((byte) 26, clientBroadcaster, 
                        mmiButtonEventConverter, internalMsgHandler, buttonHighStateHolder, appLauncher),
                new TransparentCommandEventResponseHandler((byte) 28, 
                        clientBroadcaster, replyToMessenger),
                new FwuCommandEventResponseHandler((byte) 15, clientBroadcaster, btPeerDownloadManager, imageFileCache, internalMsgHandler),
                new BodyMonitorCommandEventResponseHandler((byte) 32, clientBroadcaster),
                new ConfigCommandEventResponseHandler((byte) 19, clientBroadcaster),
                new SysmonCommandEventResponseHandler((byte) 34, clientBroadcaster),
                new IdentCommandEventResponseHandler((byte) 2, clientBroadcaster),
                new DeviceCommandEventResponseHandler((byte) 13, clientBroadcaster)
        };
    }

}
