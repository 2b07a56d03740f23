package com.fr.schedule.output;

import com.fr.main.workbook.ResultWorkBook;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the scheduler's action on the exported files, with the run's parameters and book.
 */
public abstract class AbstractOutputFileAction {
    protected Map parameters;
    protected ResultWorkBook book;

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    public void setBook(ResultWorkBook book) {
        this.book = book;
    }

    public abstract void doFileAction(File[] files) throws Exception;
}
