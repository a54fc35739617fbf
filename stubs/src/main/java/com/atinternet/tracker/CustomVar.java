package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code CustomVar}: one custom variable of the next hit. */
public class CustomVar {

    public enum CustomVarType {
        App
    }

    CustomVar() {
    }
}
