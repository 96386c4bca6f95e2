/*
 * Routes one headset peer's traffic through six handler arrays that the constructor builds once
 * from factories. Client read, write and event requests go out through the request handlers, and
 * frames from the device come back through the response handlers. Each dispatch loop gives the
 * message to the first handler whose handle() accepts it, so array order decides priority.
 * Unclaimed acks and read replies fall to a factory nack handler; other unclaimed messages are
 * only logged. handleResponse pairs each device reply with the request at the head of the peer's
 * queue, chains the init read sequence through the request's seq, then pops the queue and services
 * waiting requests, while handleWrite answers device-initiated writes with an ack or nack.
 */
package com.cylarex.jabraservice.controller;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.cylarex.jabraservice.BoundClientHandler;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.commands.ICommandController;
import com.cylarex.jabraservice.commands.eventRequest.ClientEventRequestFactory;
import com.cylarex.jabraservice.commands.eventRequest.ClientEventRequestHandler;
import com.cylarex.jabraservice.commands.eventResponse.ClientEventResponseFactory;
import com.cylarex.jabraservice.commands.eventResponse.ClientEventResponseHandler;
import com.cylarex.jabraservice.commands.readrequest.ClientReadRequestFactory;
import com.cylarex.jabraservice.commands.readrequest.ClientReadRequestHandler;
import com.cylarex.jabraservice.commands.readresponse.ClientReadResponseFactory;
import com.cylarex.jabraservice.commands.readresponse.ClientReadResponseHandler;
import com.cylarex.jabraservice.commands.writerequest.ClientWriteRequestFactory;
import com.cylarex.jabraservice.commands.writerequest.ClientWriteRequestHandler;
import com.cylarex.jabraservice.commands.writeresponse.ClientWriteResponseFactory;
import com.cylarex.jabraservice.commands.writeresponse.ClientWriteResponseHandler;
import com.cylarex.jabraservice.fwu.FileBtPeerDownloadManager;
import com.cylarex.jabraservice.fwu.ImageFileCache;
import com.cylarex.jabraservice.fwu.ImageFileIntegrityChecker;
import com.cylarex.jabraservice.internal.IAppLauncher;
import com.cylarex.jabraservice.internal.IButtonHighStateHolder;
import com.cylarex.jabraservice.internal.IClientBroadcaster;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;
import com.cylarex.jabraservice.internal.IInternalMessageHandler;
import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;
import com.cylarex.jabraservice.internal.IReplyToMessenger;

public class CommandControllerImpl implements ICommandController {
    private final static String TAG = "CommandControllerImpl";
    /**
     * Walked from the end backwards by seq: beginInitialReadSequence passes length 12, so index 11
     * is queued as seq 11, each reply with seq n > 1 queues index n-1 as seq n-1, and the reply
     * carrying seq 1 (index 1) triggers the MSG_GET_CONFIG_REPLY to the client.
     */
    private final static int[] sInitSequence = {
            MSG_GET_CONFIG,
            MSG_GET_IDENT_AVAILABLE_LANGUAGES,
            MSG_GET_IDENT_PID,
            MSG_GET_IDENT_FWU_PROTOCOL,
            MSG_GET_CONFIG_SOUNDMODE,
            MSG_GET_IDENT_VERSION,
            MSG_GET_IDENT_SERIAL,
            MSG_GET_CONFIG_INTELLITONE,
            MSG_GET_CONFIG_MUTE_REMINDER,
            MSG_GET_CONFIG_HEAR_THROUGH,
            MSG_GET_CONFIG_SIDE_TONE,
            MSG_GET_CONFIG_SKU
    };
    /**
     * Builds the init-complete reply and forwards resound data in handleWrite; the same instance
     * is also handed to the event response and write request handlers.
     */
    private final IReplyToMessenger mReplyToMessenger;
    private final ClientEventRequestHandler[] mEventRequestHandlers;
    private final ClientReadRequestHandler[] mReadRequestHandlers;
    private final ClientReadResponseHandler[] mClientReadResponseHandlers;
    private final ClientWriteResponseHandler[] mClientWriteResponseHandlers;
    private final ClientWriteRequestHandler[] mClientWriteRequestHandlers;
    private final ClientEventResponseHandler[] mEventResponseHandlers;
    /**
     * Fallbacks from createNackHandler, used when no handler in the matching array claims an ack
     * or a matching read reply.
     */
    private final ClientReadResponseHandler mUnhandledReadResponseHandler;
    private final ClientWriteResponseHandler mUnhandledWriteResponseHandler;


    public CommandControllerImpl(IReplyToMessenger replyToMessenger,
                                 final IClientBroadcaster clientBroadcaster,
                                 final IMmiButtonEventConverter mmiButtonEventConverter,
                                 final IInternalMessageHandler internalMsgHandler,
                                 final FileBtPeerDownloadManager btPeerDownloadManager,
                                 final IGaiaCommandSender gaiaCommandSender,
                                 final ImageFileCache imageFileCache,
                                 final IAppLauncher appLauncher,
                                 final ImageFileIntegrityChecker fileIntegrityChecker,
                                 final IButtonHighStateHolder buttonHighStateHolder) {
        // Each factory wires its handlers to the collaborators they need; the read and event
        // request handlers take none, and the read and write response handlers only get the
        // broadcaster.
        this.mReplyToMessenger = replyToMessenger;
        final ClientEventRequestFactory eventRequestFactory = new ClientEventRequestFactory();
        mEventRequestHandlers = eventRequestFactory.createHandlers();

        final ClientEventResponseFactory eventResponseFactory = new ClientEventResponseFactory();
        mEventResponseHandlers = eventResponseFactory.createHandlers(clientBroadcaster,
                mmiButtonEventConverter, internalMsgHandler, btPeerDownloadManager, imageFileCache, appLauncher,
                buttonHighStateHolder, replyToMessenger);

        final ClientReadRequestFactory readRequestFactory = new ClientReadRequestFactory();
        mReadRequestHandlers = readRequestFactory.createHandlers();

        final ClientReadResponseFactory readResponseFactory = new ClientReadResponseFactory();
        mUnhandledReadResponseHandler = readResponseFactory.createNackHandler();
        mClientReadResponseHandlers = readResponseFactory.createHandlers(clientBroadcaster);

        final ClientWriteRequestFactory writeRequestFactory = new ClientWriteRequestFactory();
        mClientWriteRequestHandlers = writeRequestFactory.createHandlers(clientBroadcaster,
                replyToMessenger, internalMsgHandler, btPeerDownloadManager, gaiaCommandSender,
                mmiButtonEventConverter, fileIntegrityChecker);

        final ClientWriteResponseFactory writeResponseFactory = new ClientWriteResponseFactory();
        mUnhandledWriteResponseHandler = writeResponseFactory.createNackHandler();
        mClientWriteResponseHandlers = writeResponseFactory.createHandlers(clientBroadcaster);
    }

    @Override
    public void beginInitialReadSequence(BtPeer btp, Messenger replyTo) {
        // Kick off the last entry of the init sequence, the handleResponse will sequence through the rest
        sequenceNextRequest(btp, sInitSequence.length, replyTo);
    }

    /**
     * seq is passed unchanged to the chosen handler; the init chain here supplies values from 11
     * down to 1.
     */
    @Override
    public void clientReadRequest(BtPeer btp, Message msg, int seq) {
        boolean handled = false;
        for (final ClientReadRequestHandler handler : mReadRequestHandlers) {
            if (handler.handle(msg)) {
                handler.handleRequest(btp, msg, seq);
                handled = true;
                break;
            }
        }
        // An unknown read request is only logged, and only in LOGCAT builds; no reply is sent to
        // the client from here.
        if (!handled) {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "unknown clientGetRequest : " + msg.what);
            }
        }
    }

    @Override
    public void clientWriteRequest(BtPeer btp, Message msg) {
        boolean handled = false;
        for (final ClientWriteRequestHandler handler : mClientWriteRequestHandlers) {
            if (handler.handle(msg)) {
                handler.handleRequest(btp, msg);
                handled = true;
                break;
            }
        }
        if (!handled) {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "unknown clientWriteRequest : " + msg.what);
            }
        }
    }

    /**
     * Same first-match dispatch as the read and write requests, without a seq.
     */
    @Override
    public void clientEventRequest(BtPeer btp, Message msg) {
        boolean handled = false;
        for (final ClientEventRequestHandler handler : mEventRequestHandlers) {
            if (handler.handle(msg)) {
                handler.handleRequest(btp, msg);
                handled = true;
                break;
            }
        }
        if (!handled) {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "unknown clientEventRequest : " + msg.what);
            }
        }
    }

    /**
     * The reply always belongs to the oldest pending request from getNextRwReq, so replies must
     * arrive in request order; only this path and the write response handlers advance that queue.
     */
    @Override
    public void handleResponse(BtPeer btp, GnProtocol gnProtocol)
            throws RemoteException {
        final BtPeer.RwReq req = btp.getNextRwReq();
        // With no pending request the frame is dropped before the pop below, leaving the queue
        // unchanged.
        if (req == null) {
            Log.e(TAG, "Dumping ghost response:" + gnProtocol.toString() + ", from peer:" + btp.mHeadset.bluetoothAddress);
            return;
        } else {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "handleResponse, req seq is:" + req.seq);
            }
        }

        // An ack matching the pending request's sequence completes a write request
        if (gnProtocol.getCmd() == GnProtocol.GNP_ACK_CMD
                && req.gnProtocol.getSequence() == gnProtocol.getSequence()) {
            boolean handled = false;
            for (final ClientWriteResponseHandler handler : mClientWriteResponseHandlers) {
                if (handler.handle(req)) {
                    handler.handleResponse(btp, req, gnProtocol);
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                mUnhandledWriteResponseHandler.handleResponse(btp, req, gnProtocol);
            }
            // Returning here skips the nack, init-sequence and queue steps below for an ack; every
            // write response handler pops and services the queue itself.
            return;
        }

        // A read reply counts only if cmd, subCmd and sequence all match the pending request.
        if (req.gnProtocol.getCmd() == gnProtocol.getCmd()
                && req.gnProtocol.getSubCmd() == gnProtocol.getSubCmd()
                && req.gnProtocol.getSequence() == gnProtocol.getSequence()) {
            boolean handled = false;
            for (final ClientReadResponseHandler handler : mClientReadResponseHandlers) {
                if (handler.handle(req)) {
                    handler.handleResponse(btp, req, gnProtocol);
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                mUnhandledReadResponseHandler.handleResponse(btp, req, gnProtocol);
            }
        } else {
            // A mismatch is only logged; processing continues, so the nack check, the seq steps
            // and the pop below still run for the head request.
            Log.e(TAG, "Unexpected response from device Request: " +
                    req.gnProtocol.getCmd() + "," +
                    req.gnProtocol.getSubCmd() + "," +
                    req.gnProtocol.getSequence() + ". Response: " +
                    gnProtocol.getCmd() + "," +
                    gnProtocol.getSubCmd() + "," +
                    gnProtocol.getSequence());
        }

        // nack handling: let the read handlers, then the write handlers, know the request failed.
        if (gnProtocol.getCmd() == GnProtocol.GNP_NACK_CMD) {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "Received NACK  msg : " + req.msg);
            }
            // Read handlers are asked first, so a request claimed on both sides only gets the read
            // handler's handleNack.
            boolean handled = false;
            for (final ClientReadResponseHandler handler : mClientReadResponseHandlers) {
                if (handler.handle(req)) {
                    handler.handleNack(btp, req, gnProtocol);
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                for (final ClientWriteResponseHandler handler : mClientWriteResponseHandlers) {
                    if (handler.handle(req)) {
                        handler.handleNack(btp, req, gnProtocol);
                        handled = true;
                        break;
                    }
                }
            }
            // The fallback nack goes only to a request with seq 0, which the init chain here never
            // assigns, and only when there is a client Messenger to answer.
            if (!handled && req.seq == 0 && req.replyTo != null) {
                mUnhandledWriteResponseHandler.handleNack(btp, req, gnProtocol);
            }
        }

        // The init sequence has finished (seq == 1), send success back to the client
        if (req.seq == 1) {
            final Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(MSG_GET_CONFIG_REPLY);
            // req.replyTo is the Messenger passed to beginInitialReadSequence, carried through
            // each chained request by sequenceNextRequest.
            mReplyToMessenger.replyUsingReplyTo(req.replyTo, msg, null, btp);
        }

        // Do we have another seq to kick off?
        if (req.seq > 1) {
            // See if there is anything more in our init sequence to send to the headset
            sequenceNextRequest(btp, req.seq, req.replyTo);
        }

        // Last thing service next client request, since it may have been blocked
        btp.popFirstRwReq();
        // The last one has finished, if there is a client waiting, process the request
        btp.serviceRwRequests(null);
    }

    /**
     * Handles unsolicited device frames; unlike handleResponse it does not touch the peer's
     * request queue, and a RemoteException from a handler propagates to the caller.
     */
    @Override
    public void handleEvent(BtPeer btp, GnProtocol gnProtocol) throws RemoteException {
        boolean handled = false;
        for (final ClientEventResponseHandler handler : mEventResponseHandlers) {
            if (handler.handle(gnProtocol)) {
                handler.handleResponse(btp, gnProtocol);
                handled = true;
                break;
            }
        }
        if (!handled) {
            if (BuildConfig.LOGCAT) {
                Log.d(TAG, "unknown clientEventResponse : cmd=" + gnProtocol.getCmd() + ", subCmd="
                        + gnProtocol.getSubCmd());
            }
        }
    }

    /**
     * Example: a frame with the transparent cmd but another subCmd skips the forward and is
     * answered with a nack carrying GNP_NACK_UNKNOWN_SUB_CMD; the resound forward runs only when
     * both checks pass.
     */
    @Override
    public void handleWrite(BtPeer btp, GnProtocol deviceGnProto) throws RemoteException {
        boolean bOk = true;
        // A wrong cmd, a wrong subCmd, and no resound client or a failed forward each have their
        // own NACK code.
        byte errCode = GnProtocol.GNP_NACK_UNKNOWN_CMD;  //used when bOk == false

        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "Received write request from peer");
        }
        // It is a write request from device, check if there is someone registered for it.
        if (deviceGnProto.getCmd() != GnProtocol.GNP_TRANSPARENT_CMD) {
            bOk = false;
            errCode = GnProtocol.GNP_NACK_UNKNOWN_CMD;
        }

        if (bOk && deviceGnProto.getSubCmd() != GnProtocol.GNP_TRANSPARENT_RESOUND) {
            bOk = false;
            errCode = GnProtocol.GNP_NACK_UNKNOWN_SUB_CMD;
        }

        if (bOk) {
            final BoundClientHandler.BoundClient client = BoundClientHandler.resoundClient(btp);
            // The null check short-circuits, so forwardResoundData is never called without a bound
            // resound client; either failure gives GNP_NACK_TRANSMIT_FAILED.
            if (client != null && mReplyToMessenger.forwardResoundData(client, deviceGnProto, MSG_RESOUND_DATA, MSG_RESOUND_DATA_WRITE)) {
                bOk = true;
            } else {
                bOk = false;
            }
            if (bOk == false) {
                errCode = GnProtocol.GNP_NACK_TRANSMIT_FAILED;
            }
        }

        // Reply ack/nack based on above operations
        GnProtocol gnProtocol;
        if (bOk) {
            gnProtocol = GnProtocol.ackFactor(deviceGnProto);
        } else {
            gnProtocol = GnProtocol.nackFactor(deviceGnProto, errCode);
        }
        // Every device write gets exactly one answer, built from the incoming frame by ackFactor
        // or nackFactor.
        btp.write(gnProtocol.getByte());
    }

    /**
     * seq must be between 1 and the array length: seq - 1 is both the array index and the seq
     * given to the request, so seq 12 reads index 11 and queues it as seq 11.
     */
    private void sequenceNextRequest(BtPeer btp, int seq, Messenger replyTo) {
        // See if there is anything more in our init sequence to send to the headset
        final Message msg = mReplyToMessenger.obtainMessageSimpleSuccess(sInitSequence[seq - 1]);
        // Attaching replyTo to every chained message is what lets the seq 1 reply in
        // handleResponse reach the original client.
        msg.replyTo = replyTo;
        if (BuildConfig.LOGCAT) {
            Log.d(TAG, "sequenceNext, sending:" + msg.what);
        }
        clientReadRequest(btp, msg, seq - 1);
    }


}
