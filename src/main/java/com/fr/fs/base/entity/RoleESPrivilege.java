/*
 * Pairs a type with an entry id. RoleCacheUtils turns each one into an EntryTypeAndID whose three
 * privilege values are 0.
 */
package com.fr.fs.base.entity;

/**
 * 角色的扩展服务权限
 */
public class RoleESPrivilege {
    private int type;
    private long entryID;

    public RoleESPrivilege(int type, long entryID) {
        this.type = type;
        this.entryID = entryID;
    }

    public int getType() {
        return type;
    }

    public long getEntryID() {
        return entryID;
    }
}
