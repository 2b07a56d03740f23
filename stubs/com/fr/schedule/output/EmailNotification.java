package com.fr.schedule.output;

import com.fr.base.FRContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the scheduler's mail action: a message is a file in mail/ of the env naming its
 * address and attachments.
 */
public class EmailNotification extends AbstractOutputFileAction {
    private final String needMailUser;

    public EmailNotification(String needMailUser) {
        this.needMailUser = needMailUser;
    }

    /**
     * @return the addresses to mail, separated by commas
     */
    public String getNeedMailUser() {
        return needMailUser;
    }

    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    public void doFileAction(File[] files) throws EmailException {
        doFileAction(files, needMailUser);
    }

    public void doFileAction(File[] files, String address) throws EmailException {
        StringBuilder message = new StringBuilder("to: ").append(address).append("\nattachments:");
        for (File file : files) {
            message.append(' ').append(file.getName());
        }
        try {
            File dir = new File(FRContext.getCurrentEnv().getPath(), "mail");
            dir.mkdirs();
            Files.write(File.createTempFile("mail-", ".txt", dir).toPath(), message.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new EmailException("Mail to " + address + " failed", e);
        }
    }
}
