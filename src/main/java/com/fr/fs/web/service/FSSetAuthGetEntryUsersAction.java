/*
 * Lists, as JSON, the users who can view one entry, each with view, design and edit flags. After
 * checking module privilege 18, actionCMD runs two scans with the entryId parameter, one over all
 * company roles and one over all custom roles. Each scan computes a role's effective privilege on
 * the entry with FSPrivilegeTools.getEntryPrivilege. When that privilege has a nonzero view value,
 * the role's users go through addUser. addUser merges a user reached through several roles into
 * one object in the shared array, which is sorted with JSON_USER_RU_COMPARATOR before output. A
 * blank entryId yields an empty array.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取对某个条目有权限的用户列表。
 */
public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);

        if (!UserControl.getInstance().hasModulePrivilege(currentUserID,
                18L)) {
            throw new NoPrivilegeException();
        }

        String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
        JSONArray userArray = JSONArray.create();
        if (StringUtils.isNotBlank(entryId)) {
            addUserFromCompanyRole(userArray, entryId);
            addUserFromCustomRole(userArray, entryId);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        // Sorting happens after both scans, so company-role and custom-role users end up
        // interleaved by the comparator.
        out.print(JSONUtils.arraySort(userArray, ComparatorHelper.JSON_USER_RU_COMPARATOR));
        out.flush();
        out.close();

    }

    /**
     * 获得Action命令
     * 
     * @return 返回cmd命令
     */
    public String getCMD() {
        return "auth_getEntryUsers";
    }

    private void addUserFromCompanyRole(JSONArray userArray, String entryId)
            throws Exception {
        // The first character of entryId is the entry type and the rest is the numeric id, so
        // "3125" means type 3, id 125; a non-numeric value makes the parse throw.
        int entryType = Integer.parseInt(entryId.substring(0, 1));
        long entryid = Long.parseLong(entryId.substring(1));
        EntryTypeAndID defaultEntryTypeAndID = EntryTypeAndID.getInstance(
                entryType, entryid);
        List allRole = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (Iterator iter = allRole.iterator(); iter.hasNext();) {
            CompanyRole jroleVO = (CompanyRole) iter.next();
            // Role privileges are copied into a HashSet because getEntryPrivilege takes a Set.
            List rolePrivilege = CompanyRoleControl.getInstance().getAllEntryPrivileges(jroleVO.getId());
            Set entryPrivilege = new HashSet();
            entryPrivilege.addAll(rolePrivilege);
            EntryTypeAndID userEntryTypeAndID = FSPrivilegeTools.getInstance().getEntryPrivilege(entryPrivilege, defaultEntryTypeAndID);
            if (userEntryTypeAndID.getView() != 0L) { // 如果有看权限，则将其加入都列表中
                this.addCompanyUser(jroleVO, userEntryTypeAndID, userArray);
                defaultEntryTypeAndID = EntryTypeAndID.getInstance(entryType,
                        entryid);
            }
        }
    }

    private void addUserFromCustomRole(JSONArray userArray, String entryId)
            throws Exception {
        // Parses entryId the same way as addUserFromCompanyRole, so both scans look up the same
        // entry.
        int entryType = Integer.parseInt(entryId.substring(0, 1));
        long entryid = Long.parseLong(entryId.substring(1));
        EntryTypeAndID defaultEntryTypeAndID = EntryTypeAndID.getInstance(
                entryType, entryid);
        List allRole = CustomRoleControl.getInstance().getAllCustomRole();
        for (Iterator iter = allRole.iterator(); iter.hasNext();) {
            CustomRole customRole = (CustomRole) iter.next();
            List rolePrivilege = CustomRoleControl.getInstance().getAllEntryPrivileges(customRole.getId());
            Set entryPrivilege = new HashSet();
            entryPrivilege.addAll(rolePrivilege);
            EntryTypeAndID customEntryTypeAndID = FSPrivilegeTools.getInstance().getEntryPrivilege(entryPrivilege, defaultEntryTypeAndID);
            if (customEntryTypeAndID.getView() != 0L) { // 如果有看权限，则将其加入都列表中
                this.addCustomUser(customRole, customEntryTypeAndID, userArray);
                defaultEntryTypeAndID = EntryTypeAndID.getInstance(entryType,
                        entryid);
            }
        }
    }

    /**
     * 添加公司角色的用户 将其用户加入到user数组中。
     * 
     * @param jroleVO
     *            公司角色VO
     * @param entryId
     *            权限，当前公司角色的对象
     * @param userArray
     *            用户列表
     * */
    private void addCompanyUser(CompanyRole jroleVO, EntryTypeAndID entryId,
            JSONArray userArray) throws Exception {
        // User ids for which getUser returns null are skipped.
        Set users = CompanyRoleControl.getInstance().getUsersID(jroleVO.getId());
        for (Iterator iter = users.iterator(); iter.hasNext();) {
            long userID = ((Long) iter.next()).longValue();
            User user = UserControl.getInstance().getUser(userID);
            if (user != null) {
                this.addUser(user, userArray, entryId);
            }
        }
    }

    /**
     * 添加自定义角色的用户 将其用户加入到user数组中。
     * 
     * @param customRole
     *            自定义角色VO
     * @param entryId
     *            权限，当前自定义角色的对象
     * @param userArray
     *            用户列表
     * */
    private void addCustomUser(CustomRole customRole, EntryTypeAndID entryId,
            JSONArray userArray) throws Exception {
        // Same as addCompanyUser, but reads the user ids of a custom role.
        Set users = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        for (Iterator iter = users.iterator(); iter.hasNext();) {
            long userID = ((Long) iter.next()).longValue();
            User user = UserControl.getInstance().getUser(userID);
            if (user != null) {
                this.addUser(user, userArray, entryId);
            }
        }
    }

    private void addUser(User user, JSONArray userArray,
            EntryTypeAndID entryId) throws Exception {
        int length = userArray.length();
        // 查找userArray中是否已有这个用户，有则合并权限后return，没有就直接添加
        for (int i = 0; i < length; i++) {
            JSONObject jUser = userArray.getJSONObject(i);
            // The search is linear, so adding n distinct users costs on the order of n squared
            // comparisons.
            if (jUser.getLong("id") == user.getId()) {
                long tempView = jUser.getLong("view");
                long vt = getView(entryId.getView());
                // Merging only raises a flag from 0 to 1, so each flag ends up as the union across
                // roles; view 0 from one role and then view 2 from another, which getView maps to
                // 1, gives view 1.
                if (tempView == 0L && vt == 1L) {
                    jUser.put("view", 1);
                }
                long tempDesign = jUser.getLong("design");
                long vd = getDesignAndEdit(entryId.getAuthorized());
                if (tempDesign == 0L && vd == 1L) {
                    jUser.put("design", 1);
                }
                long tempEdit = jUser.getLong("edit");
                long ve = getDesignAndEdit(entryId.getEdit());
                if (tempEdit == 0L && ve == 1L) {
                    jUser.put("edit", 1);
                }
                return;
            }
        }
        // A new user starts from createUnEditInfoJSONConfig and takes its flags from this role,
        // and id is written explicitly because the merge loop matches on it.
        JSONObject jUser = user.createUnEditInfoJSONConfig();
        jUser.put("view", getView(entryId.getView()));
        jUser.put("design", getDesignAndEdit(entryId.getAuthorized()));
        jUser.put("edit", getDesignAndEdit(entryId.getEdit()));
        jUser.put("id", user.getId());
        userArray.put(jUser);

    }

    /**
     * A view value of 2 counts as 1, and any other value passes through unchanged.
     */
    private long getView(long value) {
        return value == 2L ? 1L : value;
    }

    /**
     * A value of 2 counts as no right and becomes 0, and any other value passes through unchanged.
     */
    private long getDesignAndEdit(long value) {
        return value == 2L ? 0L : value;
    }

}
