package com.fr.report;

import com.fr.web.Reportlet;

/**
 * Stand-in for the report engine's reportlet factory.
 */
public class ReportHelper {
    public static Reportlet generateReportlet(String path) {
        return new Reportlet(path);
    }
}
