/*
 * Static logging front end. Every method funnels into log(LogLevel, ...), which is gated by a flag
 * that setEnabled changes. The Level enum and the many same-shaped wrappers only forward to that
 * method, and the varargs variants build their message with String.format first.
 */
package com.honeywell.his.ha.dc.util;

import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;

public class Log {

    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    /**
     * The same levels under the name part of the code uses.
     */
    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    private static final String LOG_PATH = StoragePaths.getStorageRoot().getPath();

    /**
     * Checked first by every logging call; it starts out true.
     */
    private static boolean LOG_ENABLED = true;
    private static boolean SHOW_LOG = true;

    public Log() {
        super();
    }

    public static void setEnabled(boolean enabled) {
        LOG_ENABLED = enabled;
    }

    public static void log(LogLevel level, String tag, String string) {
        if (LOG_ENABLED == false) {
            return;
        }

        // Every level is recognised, but no output is written
        switch(level) {
            case VERBOSE:
                break;
            case DEBUG:
                break;
            case INFO:
                break;
            case WARN:
                break;
            case ERROR:
                break;
        }
    }

    public static void log(Level level, String tag, String string) {
        // Maps by constant name, so both enums must keep identical constant names or valueOf
        // throws IllegalArgumentException.
        log(LogLevel.valueOf(level.name()), tag, string);
    }

    /**
     * d, print, write and the three-argument logDebug and logError forward unchanged, so the level
     * argument decides the level, not the method name.
     */
    public static void d(LogLevel level, String tag, String string) {
        log(level, tag, string);
    }

    public static void print(LogLevel level, String tag, String string) {
        log(level, tag, string);
    }

    public static void write(LogLevel level, String tag, String string) {
        log(level, tag, string);
    }

    public static void logDebug(LogLevel level, String tag, String string) {
        log(level, tag, string);
    }

    public static void logError(LogLevel level, String tag, String string) {
        log(level, tag, string);
    }

    /**
     * The flag is checked before String.format, so a disabled log skips formatting. A bad format
     * string or too few arguments throws an IllegalFormatException here rather than inside log.
     */
    public static void logDebug(String tag, String msg, Object... args) {
        if (LOG_ENABLED == false) {
            return;
        }
        log(LogLevel.DEBUG, tag, String.format(msg, args));
    }

    public static void logError(String tag, String msg, Object... args) {
        if (LOG_ENABLED == false) {
            return;
        }
        log(LogLevel.ERROR, tag, String.format(msg, args));
    }

    public static void logInfo(String tag, String msg, Object... args) {
        if (LOG_ENABLED == false) {
            return;
        }
        log(LogLevel.INFO, tag, String.format(msg, args));
    }
}
