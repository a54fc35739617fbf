package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code IdentifiedVisitor}: the visitor id and category added to later hits. */
public class IdentifiedVisitor {

    private final Tracker tracker;

    IdentifiedVisitor(Tracker tracker) {
        this.tracker = tracker;
    }

    public Tracker set(String visitorId, int visitorCategory) {
        tracker.visitor = visitorId + "/" + visitorCategory;
        return tracker;
    }
}
