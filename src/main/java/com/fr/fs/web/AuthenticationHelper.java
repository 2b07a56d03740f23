/*
 * Checks a user name and password against the stored user. On a match, it stores the user id in
 * the session under USER_ID, where ServiceUtils reads it back. With rememberMe it also reissues
 * the session cookie with a lifetime.
 */
package com.fr.fs.web;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录验证：密码正确时把用户id存入会话
 */
public class AuthenticationHelper {
    public static final String USER_ID = "fr_userid";
    //记住登录时会话cookie保留的秒数
    private static final int REMEMBER_SECONDS = 14 * 24 * 3600;

    public static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName,
                                        String password, boolean rememberMe) throws Exception {
        User user = userName == null ? null : UserControl.getInstance().getUserByName(userName);
        // A null name, an unknown user or a password that differs all return false before any
        // session is created.
        if (user == null || !ComparatorUtils.equals(user.getPassword(), password)) {
            return false;
        }
        HttpSession session = req.getSession(true);
        session.setAttribute(USER_ID, user.getId());
        if (rememberMe) {
            //会话cookie在浏览器关闭后仍保留
            Cookie cookie = new Cookie("JSESSIONID", session.getId());
            cookie.setPath("/");
            // 14 × 24 × 3600 = 1,209,600 seconds, which is two weeks.
            cookie.setMaxAge(REMEMBER_SECONDS);
            res.addCookie(cookie);
        }
        return true;
    }
}
