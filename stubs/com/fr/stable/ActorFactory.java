package com.fr.stable;

/**
 * Stand-in for the report engine's actors: an actor is the name of its mode ("page", "write").
 */
public class ActorFactory {
    public static String getActor(String kind) {
        return kind;
    }
}
