package com.fr.log;

import com.fr.general.FRLogger;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;

import java.util.Map;

/**
 * Stand-in for the report engine's execution log: executes the template and logs the record.
 */
public class LogUtils {
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook book, String path, Map parameters, String actor) {
        ResultWorkBook result = book.execute(parameters, actor);
        FRLogger.getLogger().info("[Execute] " + path + " (" + actor + ") " + parameters);
        return result;
    }
}
