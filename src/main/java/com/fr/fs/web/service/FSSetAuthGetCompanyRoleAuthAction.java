/*
 * Returns, as JSON, the privileges held by one company role, which pairs a department with a post,
 * limited to the privileges the requesting user holds as well. actionCMD checks the caller's
 * module privilege. It then resolves the role id, either from the id parameter or from
 * departmentId plus an optional postId, and creates a role when no match exists. Finally it hands
 * the id to getCompanyRolePrivileges. That method fills one key per privilege kind from a
 * getAll... helper, and adds one key per registered plate name. Each helper loads the role's
 * privileges and keeps those the user also has, or keeps all of them when userId equals the super
 * custom role id.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clients reach this action through the command name returned by getCMD.
 */
public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Callers without module privilege 18 get NoPrivilegeException before anything is written
        // to the response.
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID,
                18L)) {
            throw new NoPrivilegeException();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);

        String id = WebUtils.getHTTPRequestParameter(req, "id");

        long jroleid;
        // Without an id, the role is looked up by department and post, so departmentId must then
        // be present and numeric or Long.valueOf throws.
        if (StringUtils.isEmpty(id)) {
            String departmentId = WebUtils.getHTTPRequestParameter(req,
                    "departmentId");
            long depid = Long.valueOf(departmentId).longValue();

            String postId = WebUtils.getHTTPRequestParameter(req, "postId");
            long postid;
            // A missing postId means the all-posts pseudo id, so departmentId=5 alone resolves the
            // role for department 5 paired with getPostAllID().
            if (StringUtils.isEmpty(postId)) {
                postid = CompanyRoleControl.getInstance().getPostAllID();
            } else {
                postid = Long.valueOf(postId).longValue();
            }

            jroleid = getRoleId(depid, postid);
            // 没有对应的公司角色时新建一个
            if (jroleid < 0) {
                // The new role gets an empty name, and its id is read from the entity after
                // addCompanyRole returns.
                CompanyRole companyRole = new CompanyRole(postid, depid, "");
                CompanyRoleControl.getInstance().addCompanyRole(companyRole);

                jroleid = companyRole.getId();
            }
        } else {
            // An explicit id takes precedence, and departmentId and postId are not read at all.
            jroleid = Long.valueOf(id).longValue();
        }

        JSONObject jo = this.getCompanyRolePrivileges(jroleid, currentUserID);

        out.print(jo.toString());
        out.flush();
        out.close();
    }

    /**
     * Passing the super custom role id as userId returns every privilege of the role, because each
     * helper skips the user-side filter in that case.
     */
    public JSONObject getCompanyRolePrivileges(long roleId, long userId)
            throws Exception {
        JSONObject jo = new JSONObject();
        // reports, modules, templates and homepages are stored as the string form of their lists,
        // while depandcroles and dataconnections are stored as list objects, so clients must
        // handle both shapes.
        jo.put("reports", this.getAllEntryPrivilege(roleId, userId) + "");
        jo.put("modules", this.getAllModulePrivilege(roleId, userId) + "");
        jo.put("depandcroles", this.getAllDepAndCRolePrivilege(roleId, userId));
        jo.put("templates", this.getAllTemplatePrivileges(roleId, userId) + "");
        jo.put("dataconnections", this.getAllDataConnectionPrivileges(roleId,
                userId));
        jo
                .put("homepages", this.getAllHomePagePrivilege(roleId, userId)
                        + "");
        // The plate keys are put after the fixed keys, so a plate whose name equals one of them
        // would replace that entry.
        for (Iterator iterator = PlateController.plateNameIterator(); iterator
                .hasNext();) {
            String plateName = (String) iterator.next();
            jo.put(plateName, DecisionCacheManager.getCacheExecutor()
                    .getCompanyRoleExecutor().getAllPrivilegesWithPlateName(
                            roleId, plateName));
        }
        return jo;
    }

    /**
     * Keeps a role entry only if hasEntryPrivilege finds a matching viewable entry among the
     * user's privileges, and returns the JSON form of each kept entry in the role list's order.
     */
    private List getAllEntryPrivilege(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();
        List allPriv = CompanyRoleControl.getInstance().getAllEntryPrivileges(
                roleID);
        Set userPriv = UserControl.getInstance().getAllEntryPrivileges(userId);
        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            EntryTypeAndID entryTypeAndID = (EntryTypeAndID) iter.next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || this.hasEntryPrivilege(userPriv, entryTypeAndID)) {
                privList.add(entryTypeAndID.toJSONObject());
            }
        }
        return privList;
    }

    private List getAllModulePrivilege(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();
        List allPriv = CompanyRoleControl.getInstance()
                .getAllModulePrivileges(roleID);
        Set userPriv = UserControl.getInstance().getAllModulePrivileges(userId);
        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            RoleModulePrivilege roleModulePrivilege = (RoleModulePrivilege) iter
                    .next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || this
                            .hasModulePrivilege(userPriv, roleModulePrivilege)) {
                privList.add(roleModulePrivilege.toJSONObject());
            }
        }
        return privList;
    }

    /**
     * A linear scan where a match needs a nonzero view value and equal type and id, with the user
     * entry's other flags ignored; an empty set yields false.
     */
    private boolean hasEntryPrivilege(Set privilege, EntryTypeAndID entryId) {
        for (Iterator iterator = privilege.iterator(); iterator.hasNext();) {
            EntryTypeAndID etpid = (EntryTypeAndID) iterator.next();
            if (etpid.getView() != 0 && etpid.getType() == entryId.getType()
                    && etpid.getId() == entryId.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Modules match on module id alone, with no flag checked.
     */
    private boolean hasModulePrivilege(Set privilege,
            RoleModulePrivilege moduleId) {
        for (Iterator iterator = privilege.iterator(); iterator.hasNext();) {
            RoleModulePrivilege rdpb = (RoleModulePrivilege) iterator.next();
            if (rdpb.getModuleid() == moduleId.getModuleid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors getAllModulePrivilege for home pages, using hasHomePagePrivilege to compare home
     * page ids.
     */
    private List<JSONObject> getAllHomePagePrivilege(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();
        List allPriv = CompanyRoleControl.getInstance()
                .getAllHomePagePrivileges(roleID);
        Set userPriv = UserControl.getInstance().getAllHomePagePrivileges(
                userId);
        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            RoleHomePagePrivilege roleHomePagePrivilege = (RoleHomePagePrivilege) iter
                    .next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || this.hasHomePagePrivilege(userPriv,
                            roleHomePagePrivilege)) {
                privList.add(roleHomePagePrivilege.toJSONObject());
            }
        }
        return privList;
    }

    private boolean hasHomePagePrivilege(Set privilege,
            RoleHomePagePrivilege roleHomePagePrivilege) {
        for (Iterator iterator = privilege.iterator(); iterator.hasNext();) {
            RoleHomePagePrivilege rhpp = (RoleHomePagePrivilege) iterator
                    .next();
            if (rhpp.getHomePageId() == roleHomePagePrivilege.getHomePageId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The role's privileges here are plain string keys, so the user's departments and company
     * roles are first turned into keys of the same shape before comparing.
     */
    private List getAllDepAndCRolePrivilege(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();
        List allPriv = CompanyRoleControl.getInstance()
                .getAllDepAndCRolePrivileges(roleID);
        JSONArray userPriv = UserControl.getInstance().getAllDepAndCRoleInfo(
                userId);

        List roleIds = new LinkedList();
        // An entry carrying departmentid becomes "1" plus that id, and any other entry becomes "2"
        // plus its id; for example {departmentid: 7} gives "17" and {id: 7} gives "27".
        for (int i = 0, size = userPriv.length(); i < size; i++) {
            JSONObject jo = userPriv.getJSONObject(i);
            if (jo.has("departmentid")) {
                roleIds.add("1" + jo.getLong("departmentid"));
            } else {
                roleIds.add("2" + jo.getLong("id"));
            }
        }

        // roleIds is a LinkedList, so each contains call scans it, and the filter costs role keys
        // times user keys.
        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            String roleid = (String) iter.next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || roleIds.contains(roleid)) {
                privList.add(roleid);
            }
        }
        return privList;
    }

    /**
     * Templates are matched by path through hasPageOrWritePrivilege against the user's template
     * privileges, rather than by a comparison written here.
     */
    private List<JSONObject> getAllTemplatePrivileges(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();
        List allPriv = CompanyRoleControl.getInstance()
                .getAllTemplatePrivileges(roleID);
        Set userPriv = UserControl.getInstance().getAllTemplatePrivileges(
                userId);

        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege) iter
                    .next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(
                            roleTemplatePrivilege.getPath(), userPriv)) {
                privList.add(roleTemplatePrivilege.toJSONObject());
            }
        }
        return privList;
    }

    private List<String> getAllDataConnectionPrivileges(long roleID, long userId)
            throws Exception {
        List privList = new LinkedList();

        // The role's data connections come as a Set, so output order follows that set's iteration
        // order.
        Set allPriv = CompanyRoleControl.getInstance()
                .getAllDataConnectionPrivileges(roleID);
        Set userPriv = UserControl.getInstance()
                .getAllDataConnectionPrivileges(userId);

        for (Iterator iter = allPriv.iterator(); iter.hasNext();) {
            RoleDataConnectionPrivilege roleDataConnectionPrivilege = (RoleDataConnectionPrivilege) iter
                    .next();
            // Matching relies on the privilege objects' equality through Set.contains, and only
            // each connection's name is returned.
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || userPriv.contains(roleDataConnectionPrivilege)) {
                privList.add(roleDataConnectionPrivilege.getName());
            }
        }
        return privList;
    }

    /**
     * 获得Action命令
     * 
     * @return 返回cmd命令
     */
    public String getCMD() {
        // This string must equal the cmd value clients send to reach this action.
        return "auth_getjroleauth";
    }

    /**
     * 根据部门和岗位查找公司角色的ID。
     * 
     * @param depid 部门ID
     * @param postid 岗位ID
     * @return 公司角色ID，找不到时返回-1
     * @throws Exception
     */
    private long getRoleId(long depid, long postid) throws Exception {
        List companyRoleList;
        // The DAO query takes an array of department ids, and here it holds only depid.
        Long[] ids = new Long[] { depid };
        /**
         * 全体岗位与全体部门并不是实体岗位、部门，需要做特殊处理
         */
        if (postid == CompanyRoleControl.getInstance().getPostAllID()
                || depid == CompanyRoleControl.getInstance()
                        .getDepartmentAllID()) {
            // Pseudo ids are resolved through the DAO query by post and department instead of
            // getJRole.
            companyRoleList = FSConfig.getProviderInstance().getControl()
                    .getCompanyRoleDAO().findByPostAndDepartment(postid, ids);

        } else {
            companyRoleList = CompanyRoleControl.getInstance()
                    .getJRole(depid, postid);
        }
        // Both null and empty results yield -1, which actionCMD takes as the signal to create a
        // role.
        if (companyRoleList == null || companyRoleList.isEmpty()) {
            return -1;
        }

        // The first row is a fallback, and the loop prefers a row matching both ids exactly; rows
        // (dep 3, post 9) and (dep 5, post 9) with depid 5 and postid 9 return the second, and
        // with no exact match the first row's id is returned.
        CompanyRole companyRole = (CompanyRole) companyRoleList.get(0);
        for (Iterator iterator = companyRoleList.iterator(); iterator.hasNext();) {
            CompanyRole cr = (CompanyRole) iterator.next();
            if (cr.getDepartmentId() == depid && cr.getPostId() == postid) {
                companyRole = cr;
                break;
            }
        }

        return companyRole.getId();
    }

}
