package com.fr.schedule.util;

import com.fr.general.FRLogger;

/**
 * Stand-in for the scheduler's log text helpers.
 */
public class ScheduleLogUtils {
    public static String combineByColon(String key, Object value) {
        return key + ":" + value;
    }

    public static String combineByBrackets(String key, Object value) {
        return "(" + key + ":" + value + ")";
    }

    public static void error(Exception e) {
        FRLogger.getLogger().error(e.getMessage(), e);
    }
}
