/*
 * Collects what a schedule run produced, namely the show type, the array parameters, and each file
 * name with its parameter map, and writes them as XML.
 */
package com.fr.fs.schedule;

import com.fr.base.Parameter;
import com.fr.fs.web.ShowType;
import com.fr.stable.xml.XMLWriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时调度生成的文件：展现方式、数组参数，及每个文件对应的参数
 */
public class ViewScheduleSavedInfo implements XMLWriter {
    private ShowType showType;
    private Parameter[] arrayParameters = new Parameter[0];
    /**
     * fileNames and fileParameters are parallel lists. addMapTemplateFileName appends to both, so
     * index i in one matches index i in the other.
     */
    private final List<String> fileNames = new ArrayList<String>();
    private final List<Map> fileParameters = new ArrayList<Map>();

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setFArrayParameters(Parameter[] arrayParameters) {
        this.arrayParameters = arrayParameters;
    }

    public void addMapTemplateFileName(Map map, String fileName) {
        // The map is copied, so later changes to the caller's map do not change what gets written.
        fileParameters.add(new HashMap(map));
        fileNames.add(fileName);
    }

    public void writeXML(PrintWriter writer) {
        // A show type that was never set is written as null.
        writer.println("<ViewScheduleSavedInfo showType=\"" + showType + "\">");
        for (Parameter parameter : arrayParameters) {
            writer.println("<ArrayParameter name=\"" + parameter.getName() + "\"/>");
        }
        for (int i = 0; i < fileNames.size(); i++) {
            // The parameters are written in the map's toString form.
            writer.println("<File name=\"" + fileNames.get(i) + "\" parameters=\"" + fileParameters.get(i) + "\"/>");
        }
        writer.println("</ViewScheduleSavedInfo>");
    }
}
