package com.fr.main;

import com.fr.base.ParameterMapNameSpace;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;

import java.util.Map;

/**
 * Stand-in for the report engine's template: one sheet of text. A line "submit=&lt;file&gt;" is not
 * part of the sheet: it gives the sheet a ReportWriteAttr submitting to that file in the env.
 */
public class TemplateWorkBook {
    private static final String SUBMIT = "submit=";
    private final String text;
    private final WorkSheet sheet;

    public TemplateWorkBook(String template) {
        StringBuilder body = new StringBuilder();
        ReportWriteAttr attr = null;
        for (String line : template.split("\r?\n")) {
            if (line.startsWith(SUBMIT)) {
                attr = new ReportWriteAttr(line.substring(SUBMIT.length()).trim());
            } else {
                body.append(body.length() > 0 ? "\n" : "").append(line);
            }
        }
        this.text = body.toString();
        this.sheet = new WorkSheet(this, attr);
    }

    /**
     * Fills each ${name} from the parameters: a PageWorkBook in "page" mode, a WriteWorkBook in "write" mode.
     */
    public ResultWorkBook execute(Map parameters, String actor) {
        String result = ParameterMapNameSpace.create(parameters).resolve(text);
        return "write".equals(actor) ? new WriteWorkBook(result) : new PageWorkBook(result);
    }

    public int getReportCount() {
        return 1;
    }

    /**
     * The index is ignored, so any index gives this one sheet; the engine's book gives the sheet
     * at that index.
     */
    public WorkSheet getTemplateReport(int index) {
        return sheet;
    }
}
