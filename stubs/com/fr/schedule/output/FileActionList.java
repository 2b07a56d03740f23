package com.fr.schedule.output;

import java.util.ArrayList;

/**
 * Stand-in for the scheduler's list of file actions, with its mail action named apart.
 */
public class FileActionList extends ArrayList<AbstractOutputFileAction> {
    private EmailNotification emailNotification;

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    public PushOutputFileAction getPushOutputFileAction() {
        for (AbstractOutputFileAction action : this) {
            if (action instanceof PushOutputFileAction) {
                return (PushOutputFileAction) action;
            }
        }
        return null;
    }

    /**
     * Drops the book and parameters the push action was handed.
     */
    public void resetPushOutputFileAction() {
        PushOutputFileAction action = getPushOutputFileAction();
        if (action != null) {
            action.setBook(null);
            action.setParameters(null);
        }
    }
}
