package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.stable.StringUtils;

import java.util.Map;

/**
 * Stand-in for the scheduler's task, read from its job data: reportletPath, parameters
 * ("name=value1,value2;name2=value"), condition, restartTimes, and the output settings.
 */
public class ScheduleTask {
    private final String name;
    private final Map settings;
    private final ScheduledOutput scheduledOutput;
    private int counts;

    public ScheduleTask(String name, Map settings) {
        this.name = name;
        this.settings = settings;
        this.scheduledOutput = new ScheduledOutput(settings);
    }

    private String get(String key) {
        Object value = settings.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return name;
    }

    public String getReportletPath() {
        return get("reportletPath");
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public String getCondition() {
        return get("condition");
    }

    /**
     * @return how often a failed run may be restarted
     */
    public int getRestartTimes() {
        return StringUtils.isBlank(get("restartTimes")) ? 0 : Integer.parseInt(get("restartTimes").trim());
    }

    /**
     * @return how often this run has been restarted
     */
    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public Parameter[] getParameters() {
        String text = get("parameters");
        if (StringUtils.isBlank(text)) {
            return new Parameter[0];
        }
        String[] pairs = text.split(";");
        Parameter[] parameters = new Parameter[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            parameters[i] = new Parameter(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
        }
        return parameters;
    }
}
