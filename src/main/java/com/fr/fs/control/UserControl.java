/*
 * Answers per-user questions by combining the user's roles. It reads the user's company and custom
 * role ids from the two membership tables, asks the matching role cache for each role's
 * privileges, and merges them into one set. User rows are looked up by id or by name through one
 * shared select. Id 0 is the super manager, who passes every module check without any query.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.DAOHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongFunction;

/**
 * 用户：一个用户的权限是其所有公司角色与自定义角色权限的并集，超级管理员拥有所有模块
 */
public class UserControl {
    private static final UserControl INSTANCE = new UserControl();
    private static final long SUPER_MANAGER_ID = 0L;
    /**
     * Shared select prefix; each finder appends its own WHERE condition with one bound parameter.
     */
    private static final String USER = "SELECT id, username, password, realname FROM fr_user WHERE ";

    public static UserControl getInstance() {
        return INSTANCE;
    }

    public long getSuperManagerID() {
        return SUPER_MANAGER_ID;
    }

    public User getUser(long id) throws Exception {
        return findUser(USER + "id = ?", id);
    }

    public User getUserByName(String userName) throws Exception {
        return findUser(USER + "username = ?", userName);
    }

    private User findUser(String sql, Object key) throws Exception {
        List<User> users = DAOHelper.query(sql,
                rs -> new User(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)), key);
        // No matching row gives null; if several rows match, the first is returned.
        return users.isEmpty() ? null : users.get(0);
    }

    private List<Long> getRoleIDs(String membershipTable, long userId) throws Exception {
        // The table name is joined into the SQL text, because only values can be bound. Callers in
        // this class pass only the two fixed membership table names.
        return DAOHelper.query("SELECT roleid FROM " + membershipTable + " WHERE userid = ?", rs -> rs.getLong(1), userId);
    }

    //用户所有公司角色与自定义角色的某项权限的并集
    private Set union(long userId, LongFunction<? extends Collection> company, LongFunction<? extends Collection> custom) throws Exception {
        // A HashSet, so privileges that are equal by their equals method appear once; for example,
        // two roles sharing a data connection name yield one entry. A user with no roles gets an
        // empty set.
        Set set = new HashSet();
        for (long roleId : getRoleIDs("fr_user_company_role", userId)) {
            // Company role ids go only to the company cache and custom role ids only to the custom
            // cache, since each list is read from its own membership table.
            set.addAll(company.apply(roleId));
        }
        for (long roleId : getRoleIDs("fr_user_custom_role", userId)) {
            set.addAll(custom.apply(roleId));
        }
        return set;
    }

    public boolean hasModulePrivilege(long userId, long moduleId) throws Exception {
        // The super manager returns true before any database read.
        if (userId == getSuperManagerID()) {
            return true;
        }
        // Any other user gets the whole module union, which is then scanned for the first matching
        // module id. A user with no roles gets false.
        for (Object privilege : getAllModulePrivileges(userId)) {
            if (((RoleModulePrivilege) privilege).getModuleid() == moduleId) {
                return true;
            }
        }
        return false;
    }

    public Set getAllEntryPrivileges(long userId) throws Exception {
        return union(userId, CompanyRoleCache::getAllEntryPrivileges, CustomRoleCache::getAllEntryPrivileges);
    }

    public Set getAllModulePrivileges(long userId) throws Exception {
        return union(userId, CompanyRoleCache::getAllModulePrivileges, CustomRoleCache::getAllModulePrivileges);
    }

    public Set getAllHomePagePrivileges(long userId) throws Exception {
        return union(userId, CompanyRoleCache::getAllHomePagePrivileges, CustomRoleCache::getAllHomePagePrivileges);
    }

    public Set getAllTemplatePrivileges(long userId) throws Exception {
        return union(userId, CompanyRoleCache::getAllTemplatePrivileges, CustomRoleCache::getAllTemplatePrivileges);
    }

    public Set getAllDataConnectionPrivileges(long userId) throws Exception {
        return union(userId, CompanyRoleCache::getAllDataConnectionPrivileges, CustomRoleCache::getAllDataConnectionPrivileges);
    }

    /**
     * @return 用户所在的部门({"departmentid"})与自定义角色({"id"})
     */
    public JSONArray getAllDepAndCRoleInfo(long userId) throws Exception {
        // Department entries come first, then custom role entries, each a one-key object, so a
        // consumer tells them apart by the key.
        JSONArray array = JSONArray.create();
        // One row is returned per company role membership, so a department reached through two
        // roles appears twice.
        for (long departmentId : DAOHelper.query("SELECT r.departmentid FROM fr_company_role r JOIN fr_user_company_role u"
                + " ON r.id = u.roleid WHERE u.userid = ?", rs -> rs.getLong(1), userId)) {
            array.put(new JSONObject().put("departmentid", departmentId));
        }
        for (long roleId : getRoleIDs("fr_user_custom_role", userId)) {
            array.put(new JSONObject().put("id", roleId));
        }
        return array;
    }
}
