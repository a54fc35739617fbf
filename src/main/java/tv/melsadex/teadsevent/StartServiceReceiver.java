package tv.melsadex.teadsevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.melsadex.teadsevent.service.EventService;

/**
 * Target of the alarm planned by the {@link EventService}: starts the service again, without an
 * event id, so that it sends the stored events that are due.
 */
public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, EventService.class));
    }
}
