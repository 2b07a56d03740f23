package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

/**
 * Stand-in for the report engine's write attribute: submitting appends the report's data as one
 * line to a file in the env, each ${name} in the file's name filled from the parameters.
 */
public class ReportWriteAttr {
    private final String file;

    public ReportWriteAttr(String file) {
        this.file = file;
    }

    public void submit(WriteECReport report, TemplateWorkBook book, Map parameters) throws Exception {
        Files.write(new File(FRContext.getCurrentEnv().getPath(), ParameterMapNameSpace.create(parameters).resolve(file)).toPath(),
                (report.getText() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
