/*
 * Reads an icon element's small-icon and large-icon subnode values from a DOM node and writes them
 * back as an icon element, leaving out whichever is null.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * The icon element of a descriptor: the paths of its small and large icon, either may be absent.
 */
public class IconDescriptor
  implements XMLizable, Serializable
{
  private String smallIcon;
  private String largeIcon;

  public IconDescriptor(Node node)
  {
    this.smallIcon = XMLUtils.getSubnodeValue(node, "small-icon");
    this.largeIcon = XMLUtils.getSubnodeValue(node, "large-icon");
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.println(prefix + "<icon>");
    // Each path is XML-encoded one tab deeper than prefix; with neither path set, an empty icon
    // element is still printed.
    if (this.smallIcon != null)
      out.println(prefix + "\t<small-icon>" + XMLUtils.encode(this.smallIcon) + "</small-icon>");
    if (this.largeIcon != null)
      out.println(prefix + "\t<large-icon>" + XMLUtils.encode(this.largeIcon) + "</large-icon>");
    out.println(prefix + "</icon>");
  }
}
