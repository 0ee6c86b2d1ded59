package com.dorbevel.xml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM reading and XML writing helpers shared by the descriptor classes.
 */
public class XMLUtils
{
  /**
   * The attribute's value, or null when the node has no such attribute.
   */
  public static String getNodeAttribute(Node node, String name)
  {
    // Only element nodes carry an attribute map; any other node type gives null here.
    if (node.getAttributes() == null)
      return null;

    Node attribute = node.getAttributes().getNamedItem(name);

    return (attribute == null) ? null : attribute.getNodeValue();
  }

  /**
   * The text of the node's text and CDATA children, trimmed; null when it has none.
   */
  public static String getStringValue(Node node)
  {
    // Stays null until a text child appears, so a node without text gives null. Whitespace-only
    // text gives "".
    StringBuffer buf = null;
    NodeList children = node.getChildNodes();

    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);

      if ((child.getNodeType() == Node.TEXT_NODE) || (child.getNodeType() == Node.CDATA_SECTION_NODE))
      {
        if (buf == null)
          buf = new StringBuffer();
        buf.append(child.getNodeValue());
      }
    }

    return (buf == null) ? null : buf.toString().trim();
  }

  /**
   * The text of the first child element with the given name, or null when there is none.
   */
  public static String getSubnodeValue(Node node, String name)
  {
    NodeList children = node.getChildNodes();

    for (int i = 0; i < children.getLength(); i++)
    {
      // Compares raw node names, prefix included, and searches only direct children.
      if (children.item(i).getNodeName().equals(name))
        return getStringValue(children.item(i));
    }

    return null;
  }

  /**
   * True for the DOM's own node names (#text, #comment, #cdata-section ...), which are no tags.
   */
  public static boolean isCommentOrID(String nodeName)
  {
    return nodeName.startsWith("#");
  }

  /**
   * Escapes the characters that cannot stand as they are in XML text or attribute values.
   */
  public static String encode(String text)
  {
    // Null passes through unchanged.
    if (text == null)
      return null;

    StringBuffer buf = new StringBuffer(text.length());

    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);

      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        // Both quote kinds are escaped so the result fits attribute values delimited by either.
        case '\'': buf.append("&apos;"); break;
        default: buf.append(c);
      }
    }

    return buf.toString();
  }

  /**
   * Writes each XMLizable of the list with the given prefix.
   */
  public static void writeAll(List list, PrintWriter out, String prefix)
    throws IOException
  {
    // Every element must be an XMLizable, else ClassCastException, after earlier elements are
    // already written.
    for (Iterator i = list.iterator(); i.hasNext(); )
      ((XMLizable)i.next()).writeXML(out, prefix);
  }
}
