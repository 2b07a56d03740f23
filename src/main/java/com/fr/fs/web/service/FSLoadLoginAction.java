/*
 * Handles the login command without needing a session. It reads fr_username, fr_password and
 * fr_remember, checks them through AuthenticationHelper, and writes a JSON status. Each step is a
 * protected method, so a subclass can change the check, the writer or the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.web.AuthenticationHelper;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录：读入用户名、密码与是否记住，验证后回写结果
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        // Only the text "true", in any letter case, turns remember on; a missing parameter gives
        // false.
        boolean rememberMe = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "fr_remember"));
        PrintWriter out = createWriter(res);
        if (dealLoginInfo(req, res, userName, password, rememberMe)) {
            // The session exists here because the successful check created it.
            signOnSuccess(req, res, out, req.getSession().getId());
        } else {
            signOnFailure(req, out);
        }
        out.flush();
        out.close();
    }

    /**
     * This is the command name this action answers to.
     */
    public String getCMD() {
        return "login";
    }

    protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName,
                                    String password, boolean rememberMe) throws Exception {
        return AuthenticationHelper.dealLoginInfo(req, res, userName, password, rememberMe);
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter out,
                                 String sessionID) throws Exception {
        // The url field carries the session id rather than an address.
        out.print(new JSONObject().put("status", "success").put("url", sessionID));
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter out) throws Exception {
        out.print(new JSONObject().put("status", "fail"));
    }

    protected PrintWriter createWriter(HttpServletResponse res) throws Exception {
        return WebUtils.createPrintWriter(res);
    }
}
