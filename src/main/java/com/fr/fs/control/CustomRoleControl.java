/*
 * Serves custom roles through one shared instance. The role list and entry privileges come from
 * CustomRoleCache, while member user ids go through the custom role DAO on each call. The super
 * custom role id is taken from UserControl, so it equals the super manager id, 0.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.List;
import java.util.Set;

/**
 * 自定义角色：权限取自缓存，成员取自数据库
 */
public class CustomRoleControl {
    private static final CustomRoleControl INSTANCE = new CustomRoleControl();

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    /**
     * 超级自定义角色与超级管理员是同一个id
     */
    public long getSuperCustomRoleID() {
        return UserControl.getInstance().getSuperManagerID();
    }

    public List<CustomRole> getAllCustomRole() {
        return CustomRoleCache.getAllCustomRole();
    }

    public List<EntryTypeAndID> getAllEntryPrivileges(long roleID) {
        return CustomRoleCache.getAllEntryPrivileges(roleID);
    }

    public Set<Long> getUsersID(long roleID) throws Exception {
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getUsersID(roleID);
    }
}
