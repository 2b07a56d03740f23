/*
 * Fixes one role kind code and one membership table at construction, then answers lookups by role
 * id. These are the user ids in the membership table and each privilege set, all delegated to
 * DAOHelper with the key column roleid. Subclasses choose the kind and the table in their
 * constructors, and the instance keeps no other state.
 */
package com.fr.fs.control.dao;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一类角色(公司角色或自定义角色)按角色id读取的权限与成员
 */
public abstract class RoleDAO {
    private final int roleType;
    private final String membershipTable;

    protected RoleDAO(int roleType, String membershipTable) {
        this.roleType = roleType;
        this.membershipTable = membershipTable;
    }

    /**
     * Reads userid from this kind's membership table. A user listed twice appears once, and a role
     * with no members gives an empty set.
     */
    public Set<Long> getUsersID(long roleID) throws Exception {
        return new HashSet<Long>(DAOHelper.query("SELECT userid FROM " + membershipTable + " WHERE roleid = ?",
                rs -> rs.getLong(1), roleID));
    }

    public Set getEntryPrivileges(long roleID) throws Exception {
        return DAOHelper.getEntryPrivileges(roleType, "roleid", roleID);
    }

    public Set getESPrivileges(long roleID) throws Exception {
        return DAOHelper.getESPrivileges(roleType, "roleid", roleID);
    }

    public Set getModulePrivileges(long roleID) throws Exception {
        return DAOHelper.getModulePrivileges(roleType, "roleid", roleID);
    }

    public Set getHomePagePrivileges(long roleID) throws Exception {
        return DAOHelper.getHomePagePrivileges(roleType, "roleid", roleID);
    }

    public Set getDepAndCrolePrivileges(long roleID) throws Exception {
        return DAOHelper.getDepAndCrolePrivileges(roleType, "roleid", roleID);
    }

    public Set getTemplatePrivileges(long roleID) throws Exception {
        return DAOHelper.getTemplatePrivileges(roleType, "roleid", roleID);
    }

    public Set getDataConnectionPrivileges(long roleID) throws Exception {
        return DAOHelper.getDataConnectionPrivileges(roleType, "roleid", roleID);
    }

    /**
     * @return 版块名 -> 该角色在此版块的权限id(文本)
     */
    public Map<String, Set<String>> getPlatePrivileges(long roleID) throws Exception {
        // Plate lookups are keyed by role id only; this class has no by-name form of them.
        return DAOHelper.getPlatePrivileges(roleType, roleID);
    }
}
