/*
 * Wraps a data connection name. equals and hashCode use only that name, so a set keeps one entry
 * per connection name however many objects are created.
 */
package com.fr.fs.base.entity;

/**
 * 角色的数据连接权限，按连接名相等
 */
public class RoleDataConnectionPrivilege {
    private String name;

    public RoleDataConnectionPrivilege(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof RoleDataConnectionPrivilege && name.equals(((RoleDataConnectionPrivilege) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
