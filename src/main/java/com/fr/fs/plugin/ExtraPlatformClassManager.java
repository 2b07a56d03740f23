/*
 * Holds plugin implementations in a concurrent map keyed by mark, behind one shared instance;
 * getSingle returns null for any mark that has no entry.
 */
package com.fr.fs.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台插件接口的实现，按标记取；没有安装插件时都为null
 */
public class ExtraPlatformClassManager {
    private static final ExtraPlatformClassManager INSTANCE = new ExtraPlatformClassManager();
    private final Map<String, Object> singles = new ConcurrentHashMap<String, Object>();

    public static ExtraPlatformClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String mark) {
        return singles.get(mark);
    }
}
