package tv.melsadex.sdk.publisher;

import tv.melsadex.logger.ConsoleLog;

/**
 * Control the level of log of the Melsadex SDK
 */
public class MelsadexLog {

    /**
     * Different outputs levels required by the SDK
     * The more precise the error level is the more you activate logs.
     */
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
            return this.value;
        }
    }

    /**
     * Change log level.
     *
     * @param logLevel {@link LogLevel}
     */
    public static void setLogLevel(MelsadexLog.LogLevel logLevel) {

        switch (logLevel) {
            case verbose:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.verbose);
                break;
            case debug:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.debug);
                break;
            case info:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.info);
                break;
            case warning:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.warning);
                break;
            case error:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.error);
                break;
            case none:
                ConsoleLog.setLogLevel(ConsoleLog.LogLevel.none);
                break;
        }
    }
}
