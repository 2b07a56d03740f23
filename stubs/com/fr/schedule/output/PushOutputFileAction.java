package com.fr.schedule.output;

import com.fr.base.ParameterMapNameSpace;

import java.io.File;

/**
 * Stand-in for the scheduler's push action: the content pushed after a run. The job pushes it
 * itself, so the files need nothing.
 */
public class PushOutputFileAction extends AbstractOutputFileAction {
    private final String content;

    public PushOutputFileAction(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String dealWithParameter(String text) {
        return ParameterMapNameSpace.create(parameters).resolve(text);
    }

    public void doFileAction(File[] files) {
    }
}
