/*
 * Loads the icons of the home insertion's shortcuts as bitmaps on a background thread and delivers
 * them to a handler. Each shortcut with a title and deep link has its icon fetched synchronously
 * through Glide at 100 by 100 pixels and stored in one Bundle under its title. A single message
 * carrying the bundle is sent once the loop ends, provided the shortcut list is not empty, even if
 * no icon loaded.
 */
package com.zenlano.lib.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zenlano.lib.objects.Insertion;

import java.util.concurrent.ExecutionException;

class GlideThread extends Thread {

    private Context context;
    private Handler handler;
    private Bitmap image = null;
    private Bundle bundle = new Bundle();

    GlideThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Reads the shortcut list held statically by BaseHomeActivity; with no list, no message is
        // sent.
        if (BaseHomeActivity.mInsertion.mShortcutsInfos != null) {
            Message msg = handler.obtainMessage();
            for (Insertion.Shortut shortcut : BaseHomeActivity.mInsertion.mShortcutsInfos) {
                if (shortcut.title != null && !"".equalsIgnoreCase(shortcut.title) && shortcut.deep_link != null && !"".equalsIgnoreCase(shortcut.deep_link)) {
                    try {
                        // get() blocks until the bitmap is ready, which is why this runs on its
                        // own thread.
                        image = Glide.with(context)
                                .asBitmap()
                                .load(shortcut.icon_android)
                                .into(100, 100)
                                .get();
                    } catch (InterruptedException e) {
                        Log.e(LauncherActivity.TAG, "run: interrupted exception: ", e);
                        // Cleared on failure so the previous shortcut's bitmap is not stored under
                        // this title in the finally block.
                        image = null;
                    } catch (ExecutionException e) {
                        Log.e(LauncherActivity.TAG, "run: execution exception: ", e);
                        image = null;
                    } finally {
                        if (image != null) {
                            // Shortcuts with the same title overwrite one another in the bundle.
                            bundle.putParcelable(shortcut.title, image);
                        }
                    }
                }
            }
            if (!BaseHomeActivity.mInsertion.mShortcutsInfos.isEmpty()) {
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }
}
