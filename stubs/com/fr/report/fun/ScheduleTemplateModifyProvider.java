package com.fr.report.fun;

import com.fr.main.TemplateWorkBook;

/**
 * Stand-in for the report engine's plug-in interface that changes a template before a scheduled run.
 */
public interface ScheduleTemplateModifyProvider {
    void modifyScheduleTemplate(TemplateWorkBook book);
}
