/*
 * Runs every output file action of a task on the generated files, and logs the outcome through
 * OperateMonitorUtils.
 */
package com.fr.fs.schedule.job;

import com.fr.general.FRLogger;
import com.fr.schedule.output.AbstractOutputFileAction;
import com.fr.schedule.task.ScheduleTask;

import java.io.File;
import java.util.List;

/**
 * 对生成的文件执行任务的后置动作(邮件等)，并记录结果
 */
public class DoFileActionJob {

    public static void doFileAction(ScheduleTask task, List files) {
        // Each element of files must be a File, or toArray throws ArrayStoreException.
        File[] fileArray = (File[]) files.toArray(new File[files.size()]);
        try {
            // Actions run in list order. The first one that throws stops the rest, and then the
            // failure is logged with the file list in place of the success.
            for (AbstractOutputFileAction action : task.getScheduledOutput().getOutputFileActionList()) {
                action.doFileAction(fileArray);
            }
            recordSuccess(task, null);
        } catch (Exception e) {
            recordError(task, e, files, null);
        }
    }

    public static void recordSuccess(ScheduleTask task, String userName) {
        OperateMonitorUtils.scheduleInfo(FRLogger.getLogger(), task, "file actions done" + (userName == null ? "" : " for " + userName));
    }

    public static void recordError(ScheduleTask task, Exception e, List files, String userName) {
        OperateMonitorUtils.scheduleError(FRLogger.getLogger(), task, "file actions failed on " + files
                + (userName == null ? "" : " for " + userName), e);
    }
}
