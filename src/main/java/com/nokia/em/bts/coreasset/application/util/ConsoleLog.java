/*
 * Records each console line by passing it unchanged to the log4j logger named after this class, at
 * info level.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Records the lines typed at the interactive console.
 */
public class ConsoleLog {
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private final Logger logger = Logger.getLogger(ConsoleLog.class);

    public void log(String line) {
        logger.info(line);
    }
}
