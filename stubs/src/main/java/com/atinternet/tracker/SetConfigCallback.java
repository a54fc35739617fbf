package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code SetConfigCallback}: told when a configuration is set. */
public interface SetConfigCallback {

    void setConfigEnd();
}
