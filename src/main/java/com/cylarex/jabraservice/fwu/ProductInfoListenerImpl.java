/*
 * Receives the outcome of a product-info update from FirmwareUpdateManager and answers the request
 * message held since construction through the reply messenger. An ERROR status replies
 * ST_NO_CONNECTION with no bundle. Any other status replies ST_SUCCESS with a bundle holding the
 * user info under KEY_FWINFO and the stored root URL under "root". For DEVELOPMENT or TESTING
 * releases only, the bundle also carries the release level name under "level".
 */
package com.cylarex.jabraservice.fwu;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

import android.os.Bundle;
import android.os.Message;

import com.cylarex.jabraservice.internal.IReplyToMessenger;

public class ProductInfoListenerImpl implements FirmwareUpdateManager.ProductInfoUpdateListener {

    private final IReplyToMessenger replyToMessenger;
    private final String rootUrl;
    private final Message msgCopy;

    public ProductInfoListenerImpl(IReplyToMessenger replyToMessenger, String rootUrl, Message msgCopy) {
        this.replyToMessenger = replyToMessenger;
        this.rootUrl = rootUrl;
        this.msgCopy = msgCopy;
    }

    @Override
    public void onResult(FirmwareUpdateManager.ProductInfoUpdateResult result) {

        if (result.status == FirmwareUpdateManager.ProductInfoUpdateResult.Status.ERROR) {
            replyToMessenger.handleGenericMessageReply(msgCopy, null, ST_NO_CONNECTION);
        } else {
            Bundle b = new Bundle();
            b.putSerializable(KEY_FWINFO, result.info.userInfo);
            // All other release levels leave "level" out of the bundle entirely.
            switch (result.info.releaseLevel) {
                case DEVELOPMENT: case TESTING: {
                    b.putString("level", result.info.releaseLevel.name());
                } break;
                default:break;
            }
            b.putString("root", rootUrl);


            replyToMessenger.handleGenericMessageReply(msgCopy, b, ST_SUCCESS);
        }
    }
}
