package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * Stand-in for the report engine's book executed in write mode: one write report.
 */
public class WriteWorkBook extends ResultWorkBook {
    public WriteWorkBook(String text) {
        super(text);
    }

    /**
     * The index is ignored, unlike the engine's book, and each call makes a new report.
     */
    public WriteECReport getWriteReport(int index) {
        return new WriteECReport(getText());
    }
}
