package com.fr.general;

/**
 * Stand-in for the report engine's comparison helper.
 */
public class ComparatorUtils {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
