package com.fr.general;

/**
 * Licence stand-in: no licence is ever available and no licensed feature is supported.
 */
public enum VT4FR {
    FS_BI;

    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }

    public boolean support() {
        return false;
    }
}
