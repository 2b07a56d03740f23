/*
 * Holds a home page id and a view value, both fixed at construction. toJSONObject writes them
 * under homepageid and view, and RoleCacheUtils matches cached entries by the home page id alone.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * 角色的首页权限
 */
public class RoleHomePagePrivilege {
    private long homePageId;
    private long view;

    public RoleHomePagePrivilege(long homePageId, long view) {
        this.homePageId = homePageId;
        this.view = view;
    }

    public long getHomePageId() {
        return homePageId;
    }

    public long getView() {
        return view;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("homepageid", homePageId).put("view", view);
    }
}
