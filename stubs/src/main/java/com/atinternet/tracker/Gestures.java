package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code Gestures}: makes gesture hits. */
public class Gestures {

    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name, String chapter1) {
        return new Gesture(tracker, Tracker.fullName(name, chapter1));
    }

    public Gesture add(String name, String chapter1, String chapter2) {
        return new Gesture(tracker, Tracker.fullName(name, chapter1, chapter2));
    }

    public Gesture add(String name, String chapter1, String chapter2, String chapter3) {
        return new Gesture(tracker, Tracker.fullName(name, chapter1, chapter2, chapter3));
    }
}
