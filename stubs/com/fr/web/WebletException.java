package com.fr.web;

/**
 * Stand-in for the report engine's error of a reportlet that cannot be made.
 */
public class WebletException extends Exception {
    public WebletException(String message) {
        super(message);
    }
}
