package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the report engine's logger, over java.util.logging.
 */
public class FRLogger {
    private static final FRLogger LOGGER = new FRLogger();
    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void error(String msg) {
        logger.severe(msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }
}
