package tv.melsadex.teadsevent.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.teadsevent.StartServiceReceiver;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.model.EventCall;
import tv.melsadex.teadsevent.storage.EventStorage;
import tv.melsadex.teadsevent.utils.Config;
import tv.melsadex.teadsevent.utils.Logger;
import tv.melsadex.teadsevent.utils.UserAgent;

/**
 * This class send events when called by the {@link tv.melsadex.teadsevent.StartServiceReceiver}, it store event if it's can't be send now, and
 * plan next to send pending events.
 */

public class EventService extends LooperService {

    /**
     * This attribute is used to identify the alarm scheduling to start the service when it's
     * timed to send stored events.
     */
    private static final Integer alarmRequestCode = 1;

    private final List<EventCall> pendingCalls = new ArrayList<>();

    private NetworkFactory factory;
    private NetworkClient client;

    public EventService() {
        super("Melsadex.EventService");
    }

    /**
     * Send the Event if a connection is available. A failed or malformed request is handled
     * as a failure of the event.
     *
     * @param event the EventModule to sendEvent.
     */
    private void sendEvent(Event event) {
        if (UserAgent.hasConnection(this) && event != null && event.getUrl() != null) {
            if (client == null) {
                createClient();
            }
            NetworkRequest.Builder builder = factory.createNetworkRequestBuilder();
            if (builder == null) {
                handleFailure(event);
            } else {
                try {
                    builder.url(event.getUrl());
                } catch (IllegalArgumentException e) {
                    event.setFailureCount(Config.maxFailures + 1);
                    handleFailure(event);
                    ConsoleLog.w("EventService", "Event Module malformed url");
                    return;
                }
                NetworkRequest request = builder
                        .header("User-Agent", UserAgent.getUserAgent(this))
                        .build();
                enqueueCall(new EventCall(event, client.newCall(request)));
            }
        }
    }

    /**
     * Enqueue a call, keep it the pending calls list if add successful.
     * Remove it from the pending calls when the call finish, success or failure.
     *
     * @param eventCall The call to enqueue.
     */
    private void enqueueCall(@NonNull final EventCall eventCall) {
        if (!pendingCalls.contains(eventCall)) {
            pendingCalls.add(eventCall);

            eventCall.enqueue(new NetworkCallback() {
                @Override
                public void onFailure(NetworkCall call, Exception e) {
                    Logger.error("EventService", "sendCall failure: " + eventCall.getEvent().getUrl() + " cause: " + e.getMessage());
                    handleFailure(eventCall.getEvent());
                    removeCall(eventCall);
                }

                @Override
                public void onResponse(NetworkCall call, NetworkResponse response) {
                    if (!response.isSuccessful()) {
                        handleFailure(eventCall.getEvent());
                    } else {
                        EventStorage.getInstance(EventService.this).deleteEvent(eventCall.getEvent());
                    }
                    response.body().close();
                    removeCall(eventCall);
                }
            });
        }
    }

    /**
     * Method used to retrieve pending EventModule in the storage and send them if possible.
     */
    private boolean sendStoredEvents() {

        if (UserAgent.hasConnection(this)) {
            List<Event> events = EventStorage.getInstance(this).getPendingEvents();
            if (events != null && events.size() != 0) {
                for (Event event : events) {
                    sendEvent(event);
                }
                return true;
            } else {
                scheduleNextLaunch();
            }
        }
        return false;
    }

    private void createClient() {
        factory = new NetworkFactory();
        client = factory.createNetworkClient();
        if (client != null) {
            client.setTimeout(Config.timeout, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg != null) {

            long eventId = -1;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                eventId = intent.getLongExtra("event_id", -1);
            }

            if (client == null) {
                createClient();
            }

            synchronized (pendingCalls) {
                if (eventId == -1 && pendingCalls.size() > 0) {
                    return;
                }

                if (eventId == -1) {
                    // there is no event send so we'll try to send the ones in the storage
                    // if there is no stored message to send we stop the service
                    if (!sendStoredEvents()) {
                        stopSelfResult(msg.arg1);
                    }
                } else if (pendingCalls.size() == 0) {
                    // there is other events in the storage to send so we send them and stop
                    // itself if there is none
                    if (!sendStoredEvents()) {
                        stopSelfResult(msg.arg1);
                    }
                } else {
                    // there is an event to send so we will try to send it
                    Event event = EventStorage.getInstance(EventService.this).getEventById(eventId);
                    if (event == null) {
                        EventStorage.getInstance(EventService.this).closeDatabase();
                        stopSelfResult(msg.arg1);
                    }
                    sendEvent(event);
                }
            }
        }
    }

    /**
     * Manage the status of the event when the event could not be send successfully.
     * If the event is too old or too much trying to sendEvent it, the event is deleted from the storage.
     * Otherwise the next try to sendEvent the event is scheduled.
     *
     * @param event the event concerned by the failure
     */
    private void handleFailure(@NonNull Event event) {
        Date now = new Date();
        event.setFailureCount(event.getFailureCount() + 1);
        event.setLastSending(now);

        switch (event.getFailureCount()) {
            case 1:
                event.setNextSending(new Date(now.getTime() + Config.firstRetryDelay));
                break;

            case 2:
                event.setNextSending(new Date(now.getTime() + Config.secondRetryDelay));
                break;

            case 3:
                event.setNextSending(new Date(now.getTime() + Config.thirdRetryDelay));
                break;

            case 4:
                event.setNextSending(new Date(now.getTime() + Config.fourthRetryDelay));
                break;

            case 5:
                event.setNextSending(new Date(now.getTime() + Config.fifthRetryDelay));
                break;
        }

        if (event.getFailureCount() > Config.maxFailures) {
            EventStorage.getInstance(this).deleteEvent(event);
        } else {
            EventStorage.getInstance(this).updateEvent(event);
        }
    }

    private void removeCall(final @Nullable EventCall eventCall) {
        if (eventCall != null && pendingCalls != null) {
            synchronized (pendingCalls) {
                pendingCalls.remove(eventCall);
                if (pendingCalls.isEmpty()) {
                    scheduleNextLaunch();
                    stopSelf();
                }
            }
        }
    }

    private void scheduleNextLaunch() {
        // we first delete the expired events from the storage and we get the next stored
        // event which is the one requested to be followed
        EventStorage.getInstance(this).deleteExpiredEvents();
        Event event = EventStorage.getInstance(this).getNextEvent();

        if (event == null) {
            Logger.debug("EventService", "No event to plan next launch");
        } else {

            Intent intent = new Intent(this, StartServiceReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(this, alarmRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, event.getNextSending().getTime(), pending);
            EventStorage.getInstance(this).closeDatabase();

            Logger.debug("EventService", "Next launch plan for " + event.getNextSending().toString());
        }
    }
}
