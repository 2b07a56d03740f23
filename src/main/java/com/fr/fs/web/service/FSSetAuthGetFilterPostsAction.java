/*
 * Returns a JSON array of posts, keeping only those whose names contain the keyword parameter and
 * flagging with inDepart those that a company role in the departid department uses. Callers need
 * module privilege 3. When no GradeAuthManagerProcessor is registered, or the caller is the super
 * manager, posts are loaded and filtered here. Otherwise the processor's getFilterPosts builds the
 * array.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.GradeAuthManagerProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按关键字过滤岗位，并标记属于指定部门的岗位
 */
public class FSSetAuthGetFilterPostsAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);

        if (!UserControl.getInstance().hasModulePrivilege(currentUserID,
                3L)) {
            throw new NoPrivilegeException();
        }

        String departid = WebUtils.getHTTPRequestParameter(req, "departid");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONArray jo = JSONArray.create();
        GradeAuthManagerProcessor gradeAuthManagerProcessor = (GradeAuthManagerProcessor) ExtraPlatformClassManager.getInstance().getSingle(
                "GradeAuthManagerProcessor");
        if (gradeAuthManagerProcessor == null
                || currentUserID == UserControl.getInstance()
                        .getSuperManagerID()) {
            // All posts are sorted by name before filtering, so the output keeps name order.
            List result = PostControl.getInstance().getAllPost(false);
            Set posts = new HashSet();
            // posts gathers the post id of every company role in the department, and when departid
            // is absent no post gets inDepart.
            if (departid != null) {
                long did = Long.valueOf(departid);
                List<CompanyRole> cs = FSConfig.getProviderInstance().getControl()
                        .getCompanyRoleDAO().findByDepartment(did);
                for (CompanyRole companyRole : cs) {
                    posts.add(companyRole.getPostId());
                }
            }
            Collections.sort(result, ComparatorHelper.POST_NAME_COMPARATOR);
            for (int i = 0, len = result.size(); i < len; i++) {
                Post p = (Post) result.get(i);
                // A null keyword keeps every post, and matching is a case-sensitive substring
                // test, so "Sales" matches "Sales Lead" but not "sales".
                if (keyword != null) {
                    if (!p.getPostname().contains(keyword)) {
                        continue;
                    }
                }
                JSONObject job = p.createJSONConfig();
                // inDepart is added only when true, so a missing key means the post is not in the
                // department.
                if (posts.contains(p.getId())) {
                    job.put("inDepart", true);
                }
                jo.put(job);
            }
        } else {
            // If the processor throws, the message is logged and the empty array created above is
            // written instead.
            try {
                jo = gradeAuthManagerProcessor.getFilterPosts(keyword,
                        currentUserID, Long.valueOf(departid));
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        out.print(jo.toString());
        out.flush();
        out.close();
    }

    /**
     * 获得Action命令
     * 
     * @return 返回cmd命令
     */
    public String getCMD() {
        return "auth_getfilterposts";
    }

}
