/*
 * Handles the share action of a push notification: it closes the notification shade and opens
 * sharing for the push's message and link, both read from the original push intent PushService
 * nests under INTENT_BATCH.
 */
package com.zenlano.lib.batch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

public class PushShareListener extends BroadcastReceiver {

    public static final String TAG = PushShareListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d(TAG, "Push shared!");

        Intent intentBatch = intent.getParcelableExtra(PushService.INTENT_BATCH);

        String content = intentBatch.getStringExtra("msg");
        String url = intentBatch.getStringExtra("url");

        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);

        // Without a url extra there is nothing to share, so a failure toast is shown; the message
        // fills both text arguments of Utils.share.
        if (!Utils.isBlank(url)) {
            Utils.share(context, content, content, url, true);
        } else {
            Toast.makeText(context, R.string.action_share_nok, Toast.LENGTH_SHORT).show();
        }
    }
}
