package com.fr.schedule.output;

/**
 * Stand-in for the scheduler's output folder.
 */
public class FileRepository {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
