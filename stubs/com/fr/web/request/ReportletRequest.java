package com.fr.web.request;

/**
 * Stand-in for the report engine's reportlet request: its parameters.
 */
public interface ReportletRequest {
    Object getParameter(String name);
}
