/*
 * Carries a type, an entry id and three long privilege values for view, authorization and edit,
 * all fixed at construction. When refreshing a role's cached entry privileges, RoleCacheUtils
 * copies all five fields unchanged into an EntryTypeAndID.
 */
package com.fr.fs.base.entity;

/**
 * 角色对某个目录条目的权限
 */
public class RoleEntryPrivilege {
    private int type;
    private long entryid;
    private long view;
    private long authorized;
    private long edit;

    public RoleEntryPrivilege(int type, long entryid, long view, long authorized, long edit) {
        this.type = type;
        this.entryid = entryid;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }

    public long getView() {
        return view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public long getEdit() {
        return edit;
    }
}
