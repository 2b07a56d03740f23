package com.fr.base;

/**
 * Stand-in for the report engine's context: holds the current env, set by the start.
 */
public class FRContext {
    private static Env currentEnv;

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env;
    }
}
