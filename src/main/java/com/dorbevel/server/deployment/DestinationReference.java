/*
 * Models one message-destination-ref: name, description, type (stored as the target class), usage
 * and optional link, plus a location set by the mapping descriptor. The Node constructor reads the
 * standard element, rejects unknown child tags and requires name, type and usage. parseOrionXML
 * reads the location attribute from the matching mapping node, and writeOrionXML writes it back.
 * The setters fire property change events carrying the old and new values.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DestinationReference extends ResourceEnvironmentReference
  implements XMLizable, Serializable
{
  protected String usage;
  protected String link;

  public DestinationReference()
  {
  }

  public DestinationReference(String name, String type, String usage, String link)
    throws InstantiationException
  {
    super(name, type);
    this.usage = usage;
    this.link = link;
  }

  public DestinationReference(Node node)
    throws InstantiationException
  {
    // Children are scanned in document order, and comment or ID nodes are skipped. Usage and link
    // are assigned directly, so a repeated tag keeps its last value: two message-destination-link
    // children leave the second one.
    NodeList childs = node.getChildNodes();

    if (childs != null)
    {
      for (int i = 0; i < childs.getLength(); i++)
      {
        Node child = childs.item(i);
        String name = child.getNodeName();

        if (!(XMLUtils.isCommentOrID(name)))
        {
          String value = XMLUtils.getStringValue(child);

          if (name.equals("message-destination-ref-name"))
          {
            setName(value);
          }
          else if (name.equals("description")) {
            setDescription(value);

          }
          else if (name.equals("message-destination-type")) {
            setTargetClass(value);

          }
          else if (name.equals("message-destination-usage")) {
            this.usage = value;

          }
          else if (name.equals("message-destination-link")) {
            this.link = value;

          }
          else
          {
            // Any unrecognised child element aborts construction instead of being ignored.
            throw new InstantiationException("Unknown message-destination-ref tag: " + name);
          }
        }
      }
    }if (getName() == null) {
      throw new InstantiationException("message-destination-ref tag with missing message-destination-ref-name subtag");
    }

    if (getTargetClass() == null) {
      throw new InstantiationException("message-destination-ref tag with missing message-destination-type subtag");
    }

    if (this.usage == null)
      throw new InstantiationException("message-destination-ref tag with missing message-destination-usage subtag");
  }

  public String getLocation()
  {
    return this.location; }

  public String getUsage() {
    return this.usage; }

  public String getLink() {
    return this.link;
  }

  public void setLocation(String location)
  {
    String old = this.location;
    this.location = location;
    // The event carries the previous value so listeners can see what changed, including a change
    // to or from null.
    firePropertyChangeEvent("location", old, location);
  }

  public void setUsage(String usage)
  {
    String old = this.usage;
    this.usage = usage;
    firePropertyChangeEvent("usage", old, usage);
  }

  public void setLink(String link)
  {
    String old = this.link;
    this.link = link;
    firePropertyChangeEvent("link", old, link);
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.println(prefix + "<message-destination-ref>");

    if (getDescription() != null) {
      out.println(prefix + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");

    }

    // A placeholder name keeps the element present when the reference has none.
    if (getName() != null) {
      out.println(prefix + "\t<message-destination-ref-name>" + XMLUtils.encode(getName()) + "</message-destination-ref-name>");

    }
    else
    {
      out.println(prefix + "\t<message-destination-ref-name>unnamed</message-destination-ref-name>");
    }

    if (getTargetClass() != null) {
      out.println(prefix + "\t<message-destination-type>" + XMLUtils.encode(getTargetClass()) + "</message-destination-type>");

    }
    else
    {
      // A missing type is written as javax.jms.Destination, so output stays valid even for a
      // reference built with the no-argument constructor.
      out.println(prefix + "\t<message-destination-type>javax.jms.Destination</message-destination-type>");
    }

    // Usage and link are written only when set; a reference read through the Node constructor
    // always has a usage.
    if (this.usage != null) {
      out.println(prefix + "\t<message-destination-usage>" + XMLUtils.encode(this.usage) + "</message-destination-usage>");

    }

    if (this.link != null) {
      out.println(prefix + "\t<message-destination-link>" + XMLUtils.encode(this.link) + "</message-destination-link>");

    }

    out.println(prefix + "</message-destination-ref>");
  }

  public void parseOrionXML(Node node) throws InstantiationException
  {
    // Only the location attribute is read from the mapping node; it replaces any location set
    // before.
    this.location = XMLUtils.getNodeAttribute(node, "location");
  }

  public void writeOrionXML(PrintWriter out, String prefix)
  {
    // Produces a self-closing tag such as <message-destination-ref-mapping name="jms/Q"
    // location="..." />, with the location attribute left out when location is null.
    out.print(prefix + "<" + "message-destination-ref-mapping" + " " + "name" + "=\"" + XMLUtils.encode(getName()) + "\"");

    if (this.location != null) {
      out.print(" " + "location" + "=\"" + XMLUtils.encode(this.location) + "\"");
    }

    out.println(" />");
  }

  /**
   * Multi-line debugging text; StringBuffer.append writes unset fields as the text "null".
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("message-destination-ref      : ");
    buf.append("\n");

    buf.append("  name      : ");
    buf.append(getName());
    buf.append("\n");

    buf.append("  type      : ");
    buf.append(getType());
    buf.append("\n");

    buf.append("  usage      : ");
    buf.append(getUsage());
    buf.append("\n");

    buf.append("  link      : ");
    buf.append(getLink());
    buf.append("\n");

    return buf.toString();
  }
}
