package com.nokia.em.bts.coreasset.application.util;

import org.apache.log4j.Logger;

/**
 * The log every tool writes its progress to.
 */
public final class ToolLog {
    /** Number of operation contexts created while tracing. */
    public static int counter;

    private static final Logger LOGGER = Logger.getLogger(ToolLog.class);

    private ToolLog() {
    }

    /**
     * Every method writes through one logger named after this class, so all tools share its level
     * and appenders.
     */
    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void info(String message, Throwable cause) {
        LOGGER.info(message, cause);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }

    public static void error(String message, Throwable cause) {
        LOGGER.error(message, cause);
    }
}
