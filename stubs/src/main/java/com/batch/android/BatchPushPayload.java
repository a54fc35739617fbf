package com.batch.android;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Batch push SDK's {@code BatchPushPayload}: what Batch adds to a push, read
 * from the push intent's extras ({@value #EXTRA_DEEPLINK}, {@value #EXTRA_BIG_PICTURE}). An intent
 * that is not a Batch push (no {@value Batch.Push#EXTRA_PUSH_ID} extra) throws {@link a}.
 */
public class BatchPushPayload {

    public static final String EXTRA_DEEPLINK = "batch_deeplink";
    public static final String EXTRA_BIG_PICTURE = "batch_big_picture";

    private final String deeplink;
    private final String bigPicture;

    private BatchPushPayload(Intent intent) {
        deeplink = intent.getStringExtra(EXTRA_DEEPLINK);
        bigPicture = intent.getStringExtra(EXTRA_BIG_PICTURE);
    }

    public static BatchPushPayload payloadFromReceiverIntent(Intent intent) throws a {
        if (intent == null || !intent.hasExtra(Batch.Push.EXTRA_PUSH_ID)) {
            throw new a("Not a Batch push: no " + Batch.Push.EXTRA_PUSH_ID + " extra");
        }
        return new BatchPushPayload(intent);
    }

    public boolean hasDeeplink() {
        return deeplink != null && !deeplink.isEmpty();
    }

    public String getDeeplink() {
        return deeplink;
    }

    public boolean hasBigPicture() {
        return bigPicture != null && !bigPicture.isEmpty();
    }

    public String getBigPictureURL(Context context) {
        return bigPicture;
    }

    /** The SDK's payload error, under the (obfuscated) name the app's catch clause uses. */
    public static class a extends Exception {
        a(String message) {
            super(message);
        }
    }
}
