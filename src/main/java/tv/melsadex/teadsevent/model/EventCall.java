/*
 * Pairs an event with the network call that sends it, passing request, execute, enqueue and cancel
 * straight to the wrapped call, while ordering and equality come only from the event's id.
 */
package tv.melsadex.teadsevent.model;

import android.support.annotation.NonNull;

import java.io.IOException;

import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;

/**
 * A network call bound to the event it sends; two calls are equal when their events share the same id.
 */
public class EventCall implements Comparable, NetworkCall {

    private Event event;

    private NetworkCall call;

    public EventCall(@NonNull Event event, NetworkCall call) {
        this.event = event;
        this.call = call;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareEvent((Event) o);
    }

    /**
     * Orders by event id alone: with ids 3 and 7 this returns -1, and equal ids give 0 however the
     * other fields differ.
     */
    public int compareEvent(@NonNull Event o) {
        if (this.event.getId() < o.getId()) {
            return -1;
        } else if (this.event.getId() == o.getId()) {
            return 0;
        } else {
            return 1;
        }
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public NetworkRequest request() {
        return call.request();
    }

    @Override
    public NetworkResponse execute() throws IOException {
        return call.execute();
    }

    @Override
    public void enqueue(NetworkCallback callback) {
        call.enqueue(callback);
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EventCall) {
            EventCall call = (EventCall) o;
            // Matching on id alone lets the service's pending list reject a second call for an
            // event that is already in flight.
            return call.getEvent() != null && this.event.getId() == call.getEvent().getId();
        }
        return false;
    }
}
