package com.fr.base;

import com.fr.stable.xml.XMLWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the report engine's XML file writer.
 */
public class BaseXMLUtils {
    public static void writeXMLFile(OutputStream out, XMLWriter xml) {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.writeXML(writer);
        writer.close();
    }
}
