/*
 * Logs schedule progress and errors with a "[Schedule] task name:" prefix, and stores pushed
 * messages as rows in fr_message through DAOHelper.
 */
package com.fr.fs.schedule.job;

import com.fr.fs.control.dao.DAOHelper;
import com.fr.general.FRLogger;
import com.fr.schedule.task.ScheduleTask;

/**
 * 定时调度的监控：日志、推送消息与集群文件同步
 */
public class OperateMonitorUtils {

    /**
     * 单机运行，没有其他节点需要同步，只记录生成文件的相对路径
     */
    public static void notifyHostSyncFile(String path, boolean isDelete) {
        FRLogger.getLogger().info("[Schedule] Files ready: " + path);
    }

    /**
     * 推送消息，存入数据库给该用户
     */
    public static void pushMessage(ScheduleTask task, String userName, String content) throws Exception {
        // Writes one row per call and discards the generated id.
        DAOHelper.insert("INSERT INTO fr_message (taskname, username, content) VALUES (?, ?, ?)",
                task.getName(), userName, content);
    }

    public static void scheduleInfo(FRLogger log, ScheduleTask task, String info) {
        // For example, task "daily" with info "done" logs "[Schedule] daily: done".
        log.info("[Schedule] " + task.getName() + ": " + info);
    }

    public static void scheduleError(FRLogger log, ScheduleTask task, String info, Exception e) {
        log.error("[Schedule] " + task.getName() + ": " + info, e);
    }
}
