package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the report engine's web action: one command name, one handler.
 */
public abstract class ActionNoSessionCMD {
    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    public abstract String getCMD();
}
