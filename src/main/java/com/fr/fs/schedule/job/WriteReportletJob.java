/*
 * Runs a scheduled write (data entry) reportlet. For each computed parameter record it executes
 * the template with the "write" actor, submits each sheet's data through that sheet's
 * ReportWriteAttr, and logs success for that record. A failed execute-formula check stops all
 * remaining records, and exceptions in the loop go to dealWithException.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class WriteReportletJob extends ReportletJob {

    protected void executeReport() {
        record_list = new ArrayList();
        arrayParaList = new ArrayList();

        //预生成Reportlet
        reportlet = ReportHelper.generateReportlet(reportPath);
        // Called outside the try, so a failure while computing parameters is not passed to
        // dealWithException.
        ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);

        try {
            // The template is read before the existence check. If the file is missing the job
            // returns without executing.
            TemplateWorkBook tplWorkBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
            if (!new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath})).exists()) {
                log.error("[Schedule] WriteReportletJob . Not found reportlet: " + reportPath);
                return;
            }

            for (int i = 0, size = record_list.size(); i < size; i++) {
                Map map = (Map) record_list.get(i);

                WriteWorkBook wwb = (WriteWorkBook) LogUtils.executeAndLogRecord(tplWorkBook,
                        reportPath, map, ActorFactory.getActor("write"));

                // A failed check returns at once, skipping later records and the completion log.
                if (!checkExecuteFormula(map, wwb)) {
                    return;
                }

                writeReportData(wwb, tplWorkBook, map);

                String info = Inter.getLocText("FS-Schedule-Reporting_Action") + ":" + Inter.getLocText("FS-Generic-Simple_Successfully");
                if (scheduleTask.getCounts() > 0) {
                    info = info + ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
                }
                OperateMonitorUtils.scheduleInfo(log, scheduleTask, info);
            }
        } catch (Exception e) {
            dealWithException(e);
        }
        // Also reached after an exception has been handled by dealWithException.
        log.info("[Schedule] WriteJob complete successfully.");
    }


    public void logReportPathError() {
        log.error("[Schedule] WriteReportletJob : Reporlet path is null.");
    }

    public void logTipInfo() {
        log.info("[Schedule] Start to write. ReportPath :" + reportPath);
    }

    private void writeReportData(WriteWorkBook wwb, TemplateWorkBook tplWorkBook, Map paraMap) throws Exception {
        // Template report i is paired with write report i, so both books must have the same report
        // order.
        for (int i = 0, count = tplWorkBook.getReportCount(); i < count; i++) {
            WriteECReport process = wwb.getWriteReport(i);
            writeInnerReportData(process, (WorkSheet) tplWorkBook.getTemplateReport(i), paraMap);
        }
    }

    private void writeInnerReportData(WriteECReport process, WorkSheet worksheet, Map paraMap) throws Exception {
        ReportWriteAttr attr = (ReportWriteAttr) worksheet.getAttributeTarget("ReportWriteAttr");
        // Sheets without a ReportWriteAttr have nothing to submit and are skipped.
        if (attr == null) {
            return;
        }
        attr.submit(process, worksheet.getTemplateWorkBook(), paraMap);
    }
}
