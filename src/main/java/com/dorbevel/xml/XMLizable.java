package com.dorbevel.xml;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A descriptor part that writes itself as XML.
 */
public interface XMLizable
{
  /**
   * Every line written starts with the given indention.
   */
  void writeXML(PrintWriter out, String indention) throws IOException;
}
