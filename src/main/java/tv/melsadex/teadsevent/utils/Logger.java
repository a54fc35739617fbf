/*
 * Filters Android log output through one static threshold: each method writes only when the
 * threshold's value is at or below that method's level, so with the default error level only error
 * messages appear.
 */
package tv.melsadex.teadsevent.utils;

import android.util.Log;

public class Logger {

    private static LogLevel level = LogLevel.error;

    public static void verbose(String tag, String message) {
        if (level.getValue() <= LogLevel.verbose.getValue()) {
            Log.v(formatTag(tag), message);
        }
    }

    public static void debug(String tag, String message) {
        if (level.getValue() <= LogLevel.debug.getValue()) {
            Log.d(formatTag(tag), message);
        }
    }

    public static void warning(String tag, String message) {
        if (level.getValue() <= LogLevel.warning.getValue()) {
            Log.w(formatTag(tag), message);
        }
    }

    public static void error(String tag, String message) {
        if (level.getValue() <= LogLevel.error.getValue()) {
            Log.e(formatTag(tag), message);
        }
    }

    /**
     * Ensures tag is correctly format.
     *
     * @param tag tag needed to be correctly formatted
     * @return correctly formatted tag
     */
    private static String formatTag(String tag) {
        // A null tag still yields the bare prefix, so every tag starts with the same marker.
        return tag != null ? "melsadex#" + tag : "melsadex#";
    }

    public enum LogLevel {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        /**
         * Values rise with severity; none, at 6, is above every method's level, so as the
         * threshold it silences all output.
         */
        none(6);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
