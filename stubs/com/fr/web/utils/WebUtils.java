package com.fr.web.utils;

import com.fr.base.ConfigManager;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the report engine's web helpers.
 */
public class WebUtils {
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws Exception {
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + ConfigManager.getProviderInstance().getServerCharset());
        }
        return res.getWriter();
    }
}
