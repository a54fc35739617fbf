package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code Screens}: makes screen hits. */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name, String chapter1, String chapter2, String chapter3) {
        return new Screen(tracker, Tracker.fullName(name, chapter1, chapter2, chapter3));
    }
}
