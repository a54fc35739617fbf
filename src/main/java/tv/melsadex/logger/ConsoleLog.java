/*
 * Static logging facade over android.util.Log with one process-wide level; a message prints when
 * its level value is at or above the current level's. The default is error, so only the e methods
 * print until a lower level is set.
 */
package tv.melsadex.logger;

import android.util.Log;

/**
 * Logcat output of the SDK, filtered by the level set through
 * {@link tv.melsadex.sdk.publisher.MelsadexLog#setLogLevel}. A null message is printed as "null".
 */
public class ConsoleLog {

    private static LogLevel level = LogLevel.error;

    public static void setLogLevel(LogLevel logLevel) {
        // A null level is ignored and the current one kept.
        if (logLevel != null) {
            level = logLevel;
        }
    }

    public static void v(String tag, String msg) {
        if (isLoggable(LogLevel.verbose)) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(LogLevel.debug)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(LogLevel.info)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(LogLevel.warning)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(LogLevel.error)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isLoggable(LogLevel.error)) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }

    private static boolean isLoggable(LogLevel messageLevel) {
        // E.g. with level warning (4), warning and error print but debug (2) does not; none (6)
        // silences all, since no message level reaches 6.
        return level.getValue() <= messageLevel.getValue();
    }

    public enum LogLevel {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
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
