/*
 * Plugin contract that takes over sending a schedule task's message to a user.
 */
package com.fr.fs.schedule.cluster;

import com.fr.schedule.task.ScheduleTask;

/**
 * 集群定时调度插件接口，由插件实现：接管推送消息
 */
public interface ScheduleClusterProcessor {
    void pushMessage(ScheduleTask task, String userName, String content) throws Exception;
}
