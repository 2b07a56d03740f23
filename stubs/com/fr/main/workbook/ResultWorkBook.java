package com.fr.main.workbook;

/**
 * Stand-in for the report engine's executed book: the executed text.
 */
public class ResultWorkBook {
    private final String text;

    public ResultWorkBook(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
