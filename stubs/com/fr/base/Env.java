package com.fr.base;

/**
 * Stand-in for the report engine's environment: only the folder the platform runs on.
 */
public class Env {
    private final String path;

    public Env(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
