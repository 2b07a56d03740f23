/*
 * Holds a template path together with long values for paged preview and for write, all fixed at
 * construction. toJSONObject writes them under the keys path, page and write.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * 角色对某个模板的分页预览与填报权限
 */
public class RoleTemplatePrivilege {
    private String path;
    private long page;
    private long write;

    public RoleTemplatePrivilege(String path, long page, long write) {
        this.path = path;
        this.page = page;
        this.write = write;
    }

    public String getPath() {
        return path;
    }

    public long getPage() {
        return page;
    }

    public long getWrite() {
        return write;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("path", path).put("page", page).put("write", write);
    }
}
