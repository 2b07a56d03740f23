/*
 * Base Quartz job for a scheduled report. execute builds a ScheduleTask from the job's key name
 * and merged job data, records the scheduled fire time and the report path, and then hands over to
 * the subclass's executeReport unless the path is blank. Subclasses read these fields and use the
 * shared helpers: the execution condition, failure handling with bounded restarts, and writing the
 * saved-info XML.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.task.ScheduleTask;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.Reportlet;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 定时调度执行模板的任务：由Quartz按任务的job data建立ScheduleTask后执行
 */
public abstract class ReportletJob implements Job {
    protected ScheduleTask scheduleTask;
    protected Date scheduledFireTime;
    protected String reportPath;
    protected Reportlet reportlet;
    protected List record_list;
    protected List<Parameter> arrayParaList;
    protected FRLogger log = FRLogger.getLogger();

    /**
     * The fields are overwritten on each run; a blank path only logs an error and runs nothing.
     */
    public void execute(JobExecutionContext context) {
        scheduleTask = new ScheduleTask(context.getJobDetail().getKey().getName(), context.getMergedJobDataMap());
        scheduledFireTime = context.getScheduledFireTime();
        reportPath = scheduleTask.getReportletPath();
        if (StringUtils.isBlank(reportPath)) {
            logReportPathError();
        } else {
            logTipInfo();
            executeReport();
        }
    }

    protected abstract void executeReport();

    public void logReportPathError() {
        log.error("[Schedule] Reportlet path is null.");
    }

    public void logTipInfo() {
        log.info("[Schedule] Start to execute. ReportPath :" + reportPath);
    }

    protected Parameter[] getExecuteParameter() {
        return scheduleTask.getParameters();
    }

    /**
     * 任务的执行条件，为空时通过
     */
    protected boolean checkExecuteFormula(Map map, ResultWorkBook book) {
        String condition = scheduleTask.getCondition();
        // A blank condition passes without any evaluation; otherwise the condition is evaluated
        // against the given map.
        return StringUtils.isBlank(condition) || Calculator.evalCondition(condition, map);
    }

    protected void dealWithException(Exception e) {
        OperateMonitorUtils.scheduleError(log, scheduleTask, Inter.getLocText("FS-Schedule-Failed"), e);
        restartTask();
    }

    /**
     * 次数未到任务的重启上限时，计数加一并重新执行一次
     */
    protected void restartTask() {
        // Each restart runs executeReport again inside this call. If that run fails through
        // dealWithException, this check runs again. With a restart limit of 2 and counts starting
        // at 0, counts go 0→1 and then 1→2, after which 2 < 2 is false, so the task runs at most
        // three times.
        if (scheduleTask.getCounts() < scheduleTask.getRestartTimes()) {
            scheduleTask.setCounts(scheduleTask.getCounts() + 1);
            log.info("[Schedule] Restart the task '" + scheduleTask.getName() + "', time " + scheduleTask.getCounts());
            executeReport();
        }
    }

    protected String getExecuteFailLog() {
        return "[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " failed";
    }

    protected void exportViewScheduleSavedInfo(File dir, ViewScheduleSavedInfo info) throws Exception {
        // The file is always named savedinfo.xml, so a second export to the same dir replaces it.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(dir, "savedinfo.xml")), info);
    }
}
