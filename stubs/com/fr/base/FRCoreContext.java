package com.fr.base;

/**
 * Licence stand-in: no licence file is ever installed, so there are no licence bytes.
 */
public class FRCoreContext {
    public static byte[] getBytes() {
        return null;
    }
}
