package com.fr.data.dao;

/**
 * Stand-in for the report engine's relation record: here it carries one privilege id.
 */
public class RelationObject {
    private final long id;

    public RelationObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
