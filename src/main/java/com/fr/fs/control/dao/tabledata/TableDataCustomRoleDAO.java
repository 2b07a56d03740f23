/*
 * Reads the privileges of custom roles by role name instead of role id. It uses the same DAOHelper
 * getters with the custom role kind and the rolename key column. A single shared instance is kept,
 * and it holds no fields.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.control.dao.DAOHelper;

import java.util.Set;

/**
 * 由数据集同步来的自定义角色(id不大于-1000)，其权限按角色名存取
 */
public class TableDataCustomRoleDAO {
    private static final TableDataCustomRoleDAO INSTANCE = new TableDataCustomRoleDAO();

    public static TableDataCustomRoleDAO getInstance() {
        return INSTANCE;
    }

    /**
     * A name with no matching rows gives an empty set, the same as for the other getters here.
     */
    public Set getEntryPrivileges(String roleName) throws Exception {
        return DAOHelper.getEntryPrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }

    public Set getModulePrivileges(String roleName) throws Exception {
        return DAOHelper.getModulePrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }

    public Set getHomePagePrivileges(String roleName) throws Exception {
        return DAOHelper.getHomePagePrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }

    public Set getDepAndCrolePrivileges(String roleName) throws Exception {
        return DAOHelper.getDepAndCrolePrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }

    public Set getTemplatePrivileges(String roleName) throws Exception {
        return DAOHelper.getTemplatePrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }

    public Set getDataConnectionPrivileges(String roleName) throws Exception {
        return DAOHelper.getDataConnectionPrivileges(DAOHelper.CUSTOM_ROLE, "rolename", roleName);
    }
}
