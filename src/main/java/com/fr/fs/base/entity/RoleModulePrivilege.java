/*
 * Wraps one module id, fixed at construction and rendered as moduleid in JSON. Cache checks and
 * user checks compare only this id.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * 角色的模块权限
 */
public class RoleModulePrivilege {
    private long moduleid;

    public RoleModulePrivilege(long moduleid) {
        this.moduleid = moduleid;
    }

    public long getModuleid() {
        return moduleid;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("moduleid", moduleid);
    }
}
