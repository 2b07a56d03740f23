/*
 * Holds a custom role whose id is fixed at construction, while the name, sort index and sync flag
 * are set afterwards. Until they are set, they are null, 0 and false, matching the sort and sync
 * pair that RoleCacheInfo keeps.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色
 */
public class CustomRole {
    private long id;
    private String rolename;
    private int sortindex;
    private boolean sync;

    public CustomRole(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public int getSortindex() {
        return sortindex;
    }

    public void setSortindex(int sortindex) {
        this.sortindex = sortindex;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
