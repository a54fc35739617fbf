package tv.melsadex.teadsevent;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.service.EventService;
import tv.melsadex.teadsevent.storage.EventStorage;

/**
 * Entry point of the event module: stores the event, then starts the {@link EventService} that
 * sends it (and later retries it if the sending fails).
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    private EventTracker() {
    }

    /**
     * Store the event and ask the service to send it.
     *
     * @param context a context of the application.
     * @param event   the event to send.
     */
    public void sendEvent(@NonNull Context context, @NonNull Event event) {
        long eventId = EventStorage.getInstance(context).insertEvent(event);

        Intent intent = new Intent(context, EventService.class);
        intent.putExtra("event_id", eventId);
        context.startService(intent);
    }
}
