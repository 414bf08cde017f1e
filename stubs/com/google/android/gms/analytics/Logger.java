/*
 * Stand-in for Google Analytics' Logger: it keeps the log level and logs nothing.
 */
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int mLogLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
