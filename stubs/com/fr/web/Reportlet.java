package com.fr.web;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.web.request.ReportletRequest;

/**
 * Stand-in for the report engine's reportlet: makes the template of one path under reportlets/.
 */
public class Reportlet {
    private final String path;

    public Reportlet(String path) {
        this.path = path;
    }

    public TemplateWorkBook createReport(ReportletRequest request) throws WebletException {
        TemplateWorkBook book;
        try {
            book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path);
        } catch (Exception e) {
            throw new WebletException(e.getMessage());
        }
        if (book == null) {
            throw new WebletException("Not found reportlet: " + path);
        }
        return book;
    }
}
