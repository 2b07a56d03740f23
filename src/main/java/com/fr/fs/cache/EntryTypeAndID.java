/*
 * Describes one catalog entry by type and id, plus view, authorized and edit values, and is the
 * form in which role caches hold entry and extended service privileges. The constructor is
 * private, so instances come only from the two getInstance factories. The short factory sets all
 * three values to 0, and RoleCacheUtils uses it for extended service entries. All fields are fixed
 * after creation.
 */
package com.fr.fs.cache;

import com.fr.json.JSONObject;

/**
 * 目录条目的类型与id，及查看、授权、编辑三项权限值
 */
public class EntryTypeAndID {
    private int type;
    private long id;
    private long view;
    private long authorized;
    private long edit;

    private EntryTypeAndID(int type, long id, long view, long authorized, long edit) {
        this.type = type;
        this.id = id;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        return new EntryTypeAndID(type, id, 0, 0, 0);
    }

    public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
        return new EntryTypeAndID(type, id, view, authorized, edit);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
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

    public JSONObject toJSONObject() {
        return new JSONObject().put("type", type).put("id", id).put("view", view)
                .put("authorized", authorized).put("edit", edit);
    }
}
