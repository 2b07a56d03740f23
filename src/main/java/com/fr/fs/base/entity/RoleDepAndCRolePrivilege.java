/*
 * Pairs a type code with the id of a department or custom role that the role may manage. How the
 * id is read depends on the type.
 */
package com.fr.fs.base.entity;

/**
 * 角色对部门(type 1)或自定义角色(type 2)的管理权限
 */
public class RoleDepAndCRolePrivilege {
    private int type;
    private long deporcroleid;

    public RoleDepAndCRolePrivilege(int type, long deporcroleid) {
        this.type = type;
        this.deporcroleid = deporcroleid;
    }

    public int getType() {
        return type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }
}
