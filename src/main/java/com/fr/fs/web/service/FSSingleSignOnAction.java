/*
 * Handles cross-domain single sign-on by reusing the FSLoadLoginAction login flow and overriding
 * its hooks for login processing, the success and failure responses and the writer. Both responses
 * wrap a JSON status object in a call to the function named by the callback parameter. They are
 * written through a writer whose content type carries the server charset.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRCoreContext;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录
 * 
 *         跨域单点登录的处理Action，结果以callback(json)的形式返回。
 */
public class FSSingleSignOnAction extends FSLoadLoginAction {
    /**
     * 获得Action命令
     * 
     * @return 返回cmd命令
     */
    @Override
    public String getCMD() {
        return "sso";
    }

    /**
     * 处理登录信息，不支持FineDecision时固定为记住密码。
     */
    @Override
    protected boolean dealLoginInfo(HttpServletRequest req,
            HttpServletResponse res, String userName, String password,
            boolean rememberMe) throws Exception {
        if (!this.supportFineDecision()) {
            return AuthenticationHelper.dealLoginInfo(req, res, userName,
                    password, true);
        } else {
            return AuthenticationHelper.dealLoginInfo(req, res, userName,
                    password, rememberMe);
        }
    }

    /**
     * 获取成功
     * 
     * @param req
     *            http.ServletRequest请求
     * @param out
     *            输出流
     * @param sessionID
     *            sessionID
     * @exception Exception
     *                产生异常，则终止操作
     */
    @Override
    protected void signOnSuccess(HttpServletRequest req,
            HttpServletResponse res, PrintWriter out, String sessionID)
            throws Exception {
        // The session id is sent under the url key, so callback=cb produces cb(...) with status
        // success and that id.
        String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        JSONObject jo = new JSONObject()
                .put("status", "success")
                .put("url", sessionID);
        out.println(callback + "(" + jo.toString() + ")");
    }

    /**
     * 获取失败
     * 
     * @param req
     *            http.ServletRequest请求
     * @param out
     *            输出流
     * @exception Exception
     *                产生异常，则终止操作
     */
    @Override
    protected void signOnFailure(HttpServletRequest req, PrintWriter out)
            throws Exception {
        String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));

        // A missing callback parameter stays null and is printed as the text null before the
        // parenthesis.
        JSONObject jo = new JSONObject().put("status", "fail");
        out.println(callback + "(" + jo.toString() + ")");
    }

    @Override
    protected PrintWriter createWriter(HttpServletResponse res)
            throws Exception {
        // 获取服务器的编码
        String serverCharset = ConfigManager.getProviderInstance()
                .getServerCharset();

        // The content type with the server charset is set on the response before the writer is
        // obtained from it.
        res.setContentType("text/html;charset=" + serverCharset);
        return WebUtils.createPrintWriter(res);
    }

    // 回调函数名只保留标识符字符，防止脚本注入
    private static String safeCallback(String callback) {
        // Removes every character other than letters, digits, underscore, $ and dot, so "a.b(1);x"
        // becomes "a.b1x", and null passes through unchanged.
        return callback == null ? null : callback.replaceAll("[^\\w$.]", "");
    }

    private boolean supportFineDecision() {
        // Both the license check on FRCoreContext's bytes and VT4FR.FS_BI support must pass, and
        // if either fails, dealLoginInfo forces rememberMe to true.
        return VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.FS_BI.support();
    }

}
