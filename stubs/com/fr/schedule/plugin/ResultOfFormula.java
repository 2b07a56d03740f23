package com.fr.schedule.plugin;

/**
 * Stand-in for the scheduler's answer of the fast user name plug-in.
 */
public enum ResultOfFormula {
    REGULAR, FASTNOPASS
}
