package com.fr.report.report;

/**
 * Stand-in for the report engine's write report: the data it submits.
 */
public class WriteECReport {
    private final String text;

    public WriteECReport(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
