package com.fr.schedule.plugin;

/**
 * Stand-in for the scheduler's call back handed to the fast user name plug-in.
 */
public interface CallBack {
    void userFilterProcessor();

    String userFilterProcessorForString();
}
