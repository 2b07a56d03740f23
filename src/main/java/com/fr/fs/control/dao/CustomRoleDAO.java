/*
 * Lists custom roles from fr_custom_role, ordered by sort index with the id breaking ties, and
 * binds RoleDAO's privilege and member lookups to the custom role kind and the fr_user_custom_role
 * table.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;

/**
 * 自定义角色及其权限、成员的数据访问
 */
public class CustomRoleDAO extends RoleDAO {

    public CustomRoleDAO() {
        super(DAOHelper.CUSTOM_ROLE, "fr_user_custom_role");
    }

    public List<CustomRole> findAll() throws Exception {
        return DAOHelper.query("SELECT id, rolename, sortindex, sync FROM fr_custom_role ORDER BY sortindex, id", rs -> {
            CustomRole role = new CustomRole(rs.getLong(1));
            role.setRolename(rs.getString(2));
            role.setSortindex(rs.getInt(3));
            role.setSync(rs.getBoolean(4));
            return role;
        });
    }
}
