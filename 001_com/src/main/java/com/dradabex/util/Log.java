package com.dradabex.util;

import com.dradabex.config.DebugConfig;

/**
 * Writes the library's messages to standard error.
 */
public class Log {

    /**
     * Read once from DebugConfig when the class loads; callers test it before building a message.
     */
    public static final boolean ON = DebugConfig.logOn();

    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void warn(String message) {
        System.err.println("WARN: " + message);
    }
}
