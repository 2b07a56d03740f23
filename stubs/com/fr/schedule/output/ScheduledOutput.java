package com.fr.schedule.output;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the scheduler's output settings of a task, read from its job data: formats,
 * usernames, createCPRByUsername, sendEmailByUsername, mailAddresses, pushContent.
 */
public class ScheduledOutput {
    private final Map settings;
    private final FileRepository fileRepository = new FileRepository();
    private final FileActionList outputFileActionList = new FileActionList();

    public ScheduledOutput(Map settings) {
        this.settings = settings;
        synFileActionList();
    }

    private String get(String key) {
        Object value = settings.get(key);
        return value == null ? null : value.toString();
    }

    public FileRepository getFileRepository() {
        return fileRepository;
    }

    public boolean isSendEmailByUsername() {
        return Boolean.parseBoolean(get("sendEmailByUsername"));
    }

    public boolean isCreateCPRByUsername() {
        return Boolean.parseBoolean(get("createCPRByUsername"));
    }

    public String getUsernames() {
        return get("usernames");
    }

    public FileActionList getOutputFileActionList() {
        return outputFileActionList;
    }

    /**
     * Makes the file actions again from the settings: mail when there are addresses, push when
     * there is content.
     */
    public void synFileActionList() {
        outputFileActionList.clear();
        outputFileActionList.setEmailNotification(null);
        if (StringUtils.isNotBlank(get("mailAddresses"))) {
            EmailNotification mail = new EmailNotification(get("mailAddresses"));
            outputFileActionList.add(mail);
            outputFileActionList.setEmailNotification(mail);
        }
        if (StringUtils.isNotBlank(get("pushContent"))) {
            outputFileActionList.add(new PushOutputFileAction(get("pushContent")));
        }
    }

    /**
     * Writes the book's text into one file a format, "&lt;name&gt;.&lt;format&gt;".
     */
    public File[] exportReportFiles(ResultWorkBook book, String name, File dir) throws Exception {
        String formats = get("formats");
        String[] list = StringUtils.isBlank(formats) ? new String[0] : formats.split(",");
        File[] files = new File[list.length];
        for (int i = 0; i < list.length; i++) {
            files[i] = new File(dir, name + "." + list[i].trim());
            Files.write(files[i].toPath(), book.getText().getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }
}
