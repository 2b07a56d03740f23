/*
 * Keeps user names mapped to a report file path in insertion order, and writes them as User
 * elements inside UserAndCPRFile.
 */
package com.fr.fs.schedule;

import com.fr.stable.xml.XMLWriter;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按用户执行时，各用户生成的第一个报表文件路径
 */
public class ScheduleUserAndCPRFile implements XMLWriter {
    private final Map<String, String> userPaths = new LinkedHashMap<String, String>();

    public void addPath(String userName, String path) {
        // Adding a name again replaces its path but keeps the name's first position in the order;
        // a caller can use hasUser to check before adding.
        userPaths.put(userName, path);
    }

    public String getPath(String userName) {
        return userPaths.get(userName);
    }

    public boolean hasUser(String userName) {
        return userPaths.containsKey(userName);
    }

    public boolean isEmpty() {
        return userPaths.isEmpty();
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<UserAndCPRFile>");
        for (Map.Entry<String, String> entry : userPaths.entrySet()) {
            // A null path is written as an empty path attribute.
            writer.println("<User name=\"" + entry.getKey() + "\" path=\"" + (entry.getValue() == null ? "" : entry.getValue()) + "\"/>");
        }
        writer.println("</UserAndCPRFile>");
    }
}
