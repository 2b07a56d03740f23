/*
 * Display modes for a report; PAGE is the only one.
 */
package com.fr.fs.web;

/**
 * 报表的展现方式
 */
public enum ShowType {
    PAGE
}
