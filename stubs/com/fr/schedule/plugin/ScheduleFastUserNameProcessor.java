package com.fr.schedule.plugin;

import com.fr.schedule.task.ScheduleTask;

import java.util.Map;

/**
 * Stand-in for the scheduler's plug-in interface that filters a run by user name.
 */
public interface ScheduleFastUserNameProcessor {
    ResultOfFormula needFastUserNameExtra(ScheduleTask task, Map parameters, String userName, CallBack callBack);
}
