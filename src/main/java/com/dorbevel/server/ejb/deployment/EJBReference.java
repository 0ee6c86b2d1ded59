package com.dorbevel.server.ejb.deployment;

import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ejb-ref or ejb-local-ref from a deployment descriptor. The location comes from the vendor
 * mapping descriptor; without one the server is asked for it, so the reference is serializable.
 */
public class EJBReference
  extends InjectableReference
  implements XMLizable, Serializable, Comparable
{
  private boolean local;
  private String type;
  private String home;
  private String remote;
  private String link;
  private String location;

  /**
   * Parses an ejb-ref element, or an ejb-local-ref one (local-home and local instead of home and
   * remote) when local is set.
   */
  public EJBReference(Node parent, boolean local)
    throws InstantiationException
  {
    // Set before the loop, since the tag names matched below and the error messages depend on it.
    this.local = local;

    NodeList nodes = parent.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      String nodeName = node.getNodeName();

      if (!XMLUtils.isCommentOrID(nodeName))
      {
        String value = XMLUtils.getStringValue(node);

        if (nodeName.equals("ejb-ref-name"))
          setName(value);
        else if (nodeName.equals("description"))
          setDescription(value);
        else if (nodeName.equals("ejb-ref-type"))
          this.type = value;
        else if (nodeName.equals(local ? "local-home" : "home"))
          this.home = value;
        else if (nodeName.equals(local ? "local" : "remote"))
          this.remote = value;
        else if (nodeName.equals("ejb-link"))
          this.link = value;
        else if (!parseInjectionTarget(node))
          throw new InstantiationException("Unknown " + getTagName() + " tag: " + nodeName);
      }
    }

    // Only ejb-ref-name is required; type, interfaces and link may all be absent.
    if (getName() == null)
      throw new InstantiationException(getTagName() + " tag with missing ejb-ref-name subtag");
  }

  private String getTagName()
  {
    return this.local ? "ejb-local-ref" : "ejb-ref";
  }

  public String getLocation()
  {
    return this.location;
  }

  /**
   * The home (or local home) interface's name; null for a reference to a business interface.
   */
  public String getHome()
  {
    return this.home;
  }

  /** The ejb-name of the bean the reference names (ejb-link), or null. */
  public String getLink()
  {
    return this.link;
  }

  /**
   * References read from a client descriptor never name a web-service endpoint.
   */
  public boolean isEndpoint()
  {
    return false;
  }

  /**
   * Orders by reference name, which the constructor makes non-null. Comparing with anything but an
   * EJBReference throws ClassCastException.
   */
  public int compareTo(Object other)
  {
    return getName().compareTo(((EJBReference)other).getName());
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.println(prefix + "<" + getTagName() + ">");
    if (getDescription() != null)
      out.println(prefix + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");
    out.println(prefix + "\t<ejb-ref-name>" + XMLUtils.encode(getName()) + "</ejb-ref-name>");
    if (this.type != null)
      out.println(prefix + "\t<ejb-ref-type>" + XMLUtils.encode(this.type) + "</ejb-ref-type>");
    // Element names are again picked by the local flag, so the output parses back with the same
    // flag.
    if (this.home != null)
      out.println(prefix + "\t<" + (this.local ? "local-home" : "home") + ">" + XMLUtils.encode(this.home) + "</" + (this.local ? "local-home" : "home") + ">");
    if (this.remote != null)
      out.println(prefix + "\t<" + (this.local ? "local" : "remote") + ">" + XMLUtils.encode(this.remote) + "</" + (this.local ? "local" : "remote") + ">");
    if (this.link != null)
      out.println(prefix + "\t<ejb-link>" + XMLUtils.encode(this.link) + "</ejb-link>");
    writeInjectableXML(out, prefix + "\t");
    out.println(prefix + "</" + getTagName() + ">");
  }

  /**
   * Reads the location of an ejb-ref-mapping; without one the location is null.
   */
  public void parseOrionXML(Node node)
    throws InstantiationException
  {
    this.location = XMLUtils.getNodeAttribute(node, "location");
  }

  public void writeOrionXML(PrintWriter out, String prefix)
  {
    // The mapping is keyed by the reference name; without a location only the name is written.
    out.print(prefix + "<ejb-ref-mapping name=\"" + XMLUtils.encode(getName()) + "\"");
    if (this.location != null)
      out.print(" location=\"" + XMLUtils.encode(this.location) + "\"");
    out.println(" />");
  }
}
