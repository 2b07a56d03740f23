package com.fr.general;

/**
 * Stand-in for the report engine's localization: no language packs, a key stands for its text.
 */
public class Inter {
    public static String getLocText(String key) {
        return key;
    }
}
