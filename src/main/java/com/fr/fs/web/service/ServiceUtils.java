/*
 * Shared request helpers for platform services.
 */
package com.fr.fs.web.service;

import com.fr.fs.web.AuthenticationHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 平台服务的公共方法
 */
public class ServiceUtils {
    /**
     * @return 会话中登录用户的id，未登录时为-1
     */
    public static long getCurrentUserID(HttpServletRequest req) {
        // getSession(false) reads the id without creating a session. The attribute is cast to
        // Long, the form in which login stored it, and -1 stands for no session or no id.
        HttpSession session = req.getSession(false);
        Object id = session == null ? null : session.getAttribute(AuthenticationHelper.USER_ID);
        return id == null ? -1L : (Long) id;
    }
}
