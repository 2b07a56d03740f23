package com.fr.main.workbook;

/**
 * Stand-in for the report engine's book executed in page mode.
 */
public class PageWorkBook extends ResultWorkBook {
    public PageWorkBook(String text) {
        super(text);
    }
}
