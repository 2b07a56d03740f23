package com.fr.schedule.util;

import com.fr.base.Parameter;
import com.fr.schedule.output.FileRepository;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scheduler's helpers: output folders, names and parameter records.
 */
public class ScheduleUtils {
    /**
     * @return &lt;repository&gt;/&lt;task&gt;/&lt;fire time in ms&gt;
     */
    public static File getTaskTimeDirFile(FileRepository repository, String taskName, Date fireTime) {
        return new File(new File(repository.getPath(), taskName), String.valueOf(fireTime.getTime()));
    }

    /**
     * Fills records with one map per combination of the parameters' comma separated values, and
     * arrayParameters with the parameters that have several values.
     */
    public static void calculatorParameters(Parameter[] parameters, List records, List arrayParameters) {
        records.add(new HashMap());
        for (Parameter parameter : parameters) {
            String[] values = String.valueOf(parameter.getValue()).split(",");
            if (values.length > 1) {
                arrayParameters.add(parameter);
            }
            int size = records.size();
            for (int i = 0; i < size; i++) {
                Map record = (Map) records.remove(0);
                for (String value : values) {
                    Map next = new HashMap(record);
                    next.put(parameter.getName(), value.trim());
                    records.add(next);
                }
            }
        }
    }

    /**
     * @return the report name, then for array parameters their names and the record index
     */
    public static String createOutputReportName(String reportName, int index, String[] arrayParameterNames) {
        if (arrayParameterNames.length == 0) {
            return reportName;
        }
        return reportName + "_" + String.join("_", arrayParameterNames) + "_" + index;
    }
}
