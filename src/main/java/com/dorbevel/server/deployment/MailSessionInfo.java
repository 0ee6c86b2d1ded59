/*
 * Builds a mail session's location and Properties from a DOM mail-session element and prints them
 * back as XML. Only direct children named property that carry both a name and a value attribute
 * become properties.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A mail-session of the deployment descriptor: the location it is bound at and the properties
 * (its property children, by name and value) the javax.mail session is made from.
 */
public class MailSessionInfo
  implements XMLizable, Serializable
{
  private String location;
  /**
   * Set at declaration, so getProperties never returns null, even for an element with no property
   * children.
   */
  private Properties properties = new Properties();

  public MailSessionInfo(Node node)
  {
    this.location = XMLUtils.getNodeAttribute(node, "location");

    NodeList nodes = node.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node child = nodes.item(i);

      if (child.getNodeName().equals("property"))
      {
        String name = XMLUtils.getNodeAttribute(child, "name");
        String value = XMLUtils.getNodeAttribute(child, "value");

        // A property missing either attribute is dropped; a repeated name keeps the last value,
        // since setProperty replaces it.
        if ((name != null) && (value != null))
          this.properties.setProperty(name, value);
      }
    }
  }

  public String getLocation()
  {
    return this.location;
  }

  public Properties getProperties()
  {
    // Returns the live object, so a caller's changes appear in later writeXML output.
    return this.properties;
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.print(prefix + "<mail-session");
    if (this.location != null)
      out.print(" location=\"" + XMLUtils.encode(this.location) + "\"");
    out.println(">");
    // Properties is hash-based, so the property elements come out in no fixed order, not
    // necessarily the order they were read in.
    for (Iterator i = this.properties.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)i.next();
      out.println(prefix + "\t<property name=\"" + XMLUtils.encode((String)entry.getKey()) + "\" value=\"" + XMLUtils.encode((String)entry.getValue()) + "\" />");
    }
    out.println(prefix + "</mail-session>");
  }
}
