/*
 * Serves company roles through one shared instance. Role lists and every privilege kind come from
 * CompanyRoleCache, while member user ids are read through the company role DAO from FSConfig on
 * each call. Adding a role saves it first and caches it afterwards. getJRole filters the cached
 * list by department and post.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 公司角色：权限取自缓存，成员取自数据库
 */
public class CompanyRoleControl {
    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();
    //全体岗位、全体部门不是实体，用保留id表示
    private static final long POST_ALL_ID = 0L;
    /**
     * Both reserved ids are 0, so the meaning of 0 depends on whether it is read as a post id or a
     * department id.
     */
    private static final long DEPARTMENT_ALL_ID = 0L;

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    public long getPostAllID() {
        return POST_ALL_ID;
    }

    public long getDepartmentAllID() {
        return DEPARTMENT_ALL_ID;
    }

    public List<CompanyRole> getAllCompanyRole() {
        return CompanyRoleCache.getAllCompanyRole();
    }

    public List<EntryTypeAndID> getAllEntryPrivileges(long roleID) {
        return CompanyRoleCache.getAllEntryPrivileges(roleID);
    }

    public List<RoleModulePrivilege> getAllModulePrivileges(long roleID) {
        return CompanyRoleCache.getAllModulePrivileges(roleID);
    }

    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID) {
        return CompanyRoleCache.getAllHomePagePrivileges(roleID);
    }

    /**
     * @return 部门与自定义角色权限的描述，类型后接id
     */
    public List<String> getAllDepAndCRolePrivileges(long roleID) {
        // Unlike the other getters, this returns description strings built by the cache rather
        // than privilege objects.
        return CompanyRoleCache.getAllDepAndCRolePrivilegeDescriptions(roleID);
    }

    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID) {
        return CompanyRoleCache.getAllTemplatePrivileges(roleID);
    }

    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID) {
        return CompanyRoleCache.getAllDataConnectionPrivileges(roleID);
    }

    /**
     * Goes to the DAO on every call rather than to the cache, and passes on any exception it
     * throws.
     */
    public Set<Long> getUsersID(long roleID) throws Exception {
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getUsersID(roleID);
    }

    /**
     * 保存新角色(由此得到id)并放入缓存
     */
    public void addCompanyRole(CompanyRole role) throws Exception {
        // If save throws, cacheNew is never reached, so the cache does not gain a role that the
        // DAO failed to store.
        FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().save(role);
        CompanyRoleCache.cacheNew(role);
    }

    /**
     * Scans every cached role and returns an empty list rather than null when nothing matches; it
     * may return several roles for one pair. For example, department 3 with post 0 matches only
     * roles stored with exactly those ids, because 0 is compared as is and not widened to all
     * posts.
     */
    public List<CompanyRole> getJRole(long departmentId, long postId) {
        List<CompanyRole> roles = new ArrayList<CompanyRole>();
        for (CompanyRole role : getAllCompanyRole()) {
            if (role.getDepartmentId() == departmentId && role.getPostId() == postId) {
                roles.add(role);
            }
        }
        return roles;
    }
}
