package com.fr.schedule.output;

/**
 * Stand-in for the scheduler's mail error.
 */
public class EmailException extends Exception {
    public EmailException(String message, Throwable cause) {
        super(message, cause);
    }
}
