package com.fr.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the report engine's plug-in registry: no plug-in is installed here.
 */
public class ExtraReportClassManager {
    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();
    private final Map<String, Object> singles = new ConcurrentHashMap<String, Object>();

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String mark) {
        return singles.get(mark);
    }
}
