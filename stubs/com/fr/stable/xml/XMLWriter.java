package com.fr.stable.xml;

import java.io.PrintWriter;

/**
 * Stand-in for the report engine's XML writable: an object that writes itself as XML.
 */
public interface XMLWriter {
    void writeXML(PrintWriter writer);
}
