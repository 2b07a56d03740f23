package com.fr.script;

import com.fr.base.ParameterMapNameSpace;

import java.util.Map;

/**
 * Stand-in for the report engine's formula calculator. A condition is "a = b", "a != b" or
 * "true"/"false", after ${name} is replaced from the record.
 */
public class Calculator {
    private static final ThreadLocal<ParameterMapNameSpace> SAVED = new ThreadLocal<ParameterMapNameSpace>();

    public static void putThreadSavedNameSpace(ParameterMapNameSpace nameSpace) {
        SAVED.set(nameSpace);
    }

    public static boolean evalCondition(String formula, Map record) {
        String text = ParameterMapNameSpace.create(record).resolve(formula).trim();
        int ne = text.indexOf("!=");
        if (ne >= 0) {
            return !text.substring(0, ne).trim().equals(text.substring(ne + 2).trim());
        }
        int eq = text.indexOf('=');
        if (eq >= 0) {
            return text.substring(0, eq).trim().equals(text.substring(eq + 1).trim());
        }
        return Boolean.parseBoolean(text);
    }
}
