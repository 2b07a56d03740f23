package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义角色及其权限、成员的数据访问
 */
public class CustomRoleDAO {

    public List<CustomRole> findAll() throws Exception {
        return DAOHelper.query("SELECT id, rolename, sortindex, sync FROM fr_custom_role ORDER BY sortindex, id", rs -> {
            CustomRole role = new CustomRole(rs.getLong(1));
            role.setRolename(rs.getString(2));
            role.setSortindex(rs.getInt(3));
            role.setSync(rs.getBoolean(4));
            return role;
        });
    }

    public Set<Long> getUsersID(long roleID) throws Exception {
        return DAOHelper.getUsersID("fr_user_custom_role", roleID);
    }

    public Set getEntryPrivileges(long roleID) throws Exception {
        return DAOHelper.getEntryPrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getESPrivileges(long roleID) throws Exception {
        return DAOHelper.getESPrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getModulePrivileges(long roleID) throws Exception {
        return DAOHelper.getModulePrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getHomePagePrivileges(long roleID) throws Exception {
        return DAOHelper.getHomePagePrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getDepAndCrolePrivileges(long roleID) throws Exception {
        return DAOHelper.getDepAndCrolePrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getTemplatePrivileges(long roleID) throws Exception {
        return DAOHelper.getTemplatePrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Set getDataConnectionPrivileges(long roleID) throws Exception {
        return DAOHelper.getDataConnectionPrivileges(DAOHelper.CUSTOM_ROLE, "roleid", roleID);
    }

    public Map<String, Set<String>> getPlatePrivileges(long roleID) throws Exception {
        return DAOHelper.getPlatePrivileges(DAOHelper.CUSTOM_ROLE, roleID);
    }
}
