package com.fr.schedule.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the report engine's schedule plug-in registry: no plug-in is installed here.
 */
public class ExtraPlatformScheduleClassManager {
    private static final ExtraPlatformScheduleClassManager INSTANCE = new ExtraPlatformScheduleClassManager();
    private final Map<String, Object> singles = new ConcurrentHashMap<String, Object>();

    public static ExtraPlatformScheduleClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String mark) {
        return singles.get(mark);
    }
}
