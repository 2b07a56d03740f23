package com.fr.report.worksheet;

import com.fr.main.TemplateWorkBook;
import com.fr.report.write.ReportWriteAttr;

/**
 * Stand-in for the report engine's template sheet, with its write attribute if any.
 */
public class WorkSheet {
    private final TemplateWorkBook book;
    private final ReportWriteAttr writeAttr;

    public WorkSheet(TemplateWorkBook book, ReportWriteAttr writeAttr) {
        this.book = book;
        this.writeAttr = writeAttr;
    }

    public Object getAttributeTarget(String tag) {
        return "ReportWriteAttr".equals(tag) ? writeAttr : null;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }
}
