/*
 * Parses a resource-ref element into name, description, target class, auth and sharing scope, and
 * writes it back as XML; a separate mapping element supplies the location. Unrecognised children
 * go to the inherited injection-target parser, and any child it rejects aborts construction. Name
 * and target class are required; the other fields may stay null.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A resource-ref from a deployment descriptor. Its type is kept as the target class; the location
 * comes from the vendor mapping descriptor.
 */
public class ResourceReference
  extends InjectableReference
  implements XMLizable, Serializable
{
  protected String location;
  protected String auth;
  protected String sharingScope;

  public ResourceReference(Node parent)
    throws InstantiationException
  {
    NodeList nodes = parent.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      String nodeName = node.getNodeName();

      // Nodes that XMLUtils.isCommentOrID accepts are skipped before dispatch, so they never reach
      // the unknown-tag error.
      if (!XMLUtils.isCommentOrID(nodeName))
      {
        String value = XMLUtils.getStringValue(node);

        // A repeated child overwrites the earlier value; for example, two res-auth tags leave the
        // second one.
        if (nodeName.equals("res-ref-name"))
          setName(value);
        else if (nodeName.equals("description"))
          setDescription(value);
        else if (nodeName.equals("res-type"))
          setTargetClass(value);
        else if (nodeName.equals("res-auth"))
          this.auth = value;
        else if (nodeName.equals("res-sharing-scope"))
          this.sharingScope = value;
        else if (!parseInjectionTarget(node))
          throw new InstantiationException("Unknown resource-ref tag: " + nodeName);
      }
    }

    // Checked after the loop, so child order does not matter; a resource-ref lacking res-ref-name
    // or res-type fails even when every child it has is valid.
    if (getName() == null)
      throw new InstantiationException("resource-ref tag with missing res-ref-name subtag");

    if (getTargetClass() == null)
      throw new InstantiationException("resource-ref tag with missing res-type subtag");
  }

  public String getLocation()
  {
    return this.location;
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.println(prefix + "<resource-ref>");
    if (getDescription() != null)
      out.println(prefix + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");
    // Name and type are written unconditionally, relying on the constructor's checks that both are
    // set.
    out.println(prefix + "\t<res-ref-name>" + XMLUtils.encode(getName()) + "</res-ref-name>");
    out.println(prefix + "\t<res-type>" + XMLUtils.encode(getTargetClass()) + "</res-type>");
    if (this.auth != null)
      out.println(prefix + "\t<res-auth>" + XMLUtils.encode(this.auth) + "</res-auth>");
    if (this.sharingScope != null)
      out.println(prefix + "\t<res-sharing-scope>" + XMLUtils.encode(this.sharingScope) + "</res-sharing-scope>");
    // Injection targets follow the res-* children, one tab deeper than the element.
    writeInjectableXML(out, prefix + "\t");
    out.println(prefix + "</resource-ref>");
  }

  /**
   * Reads the location of a resource-ref-mapping; without one the location is null.
   */
  public void parseOrionXML(Node node)
    throws InstantiationException
  {
    // Until this runs, location stays null, so getLocation returns null and writeOrionXML leaves
    // out the attribute.
    this.location = XMLUtils.getNodeAttribute(node, "location");
  }

  public void writeOrionXML(PrintWriter out, String prefix)
  {
    // The mapping is tied to its reference by res-ref-name, and the element is self-closing.
    out.print(prefix + "<resource-ref-mapping name=\"" + XMLUtils.encode(getName()) + "\"");
    if (this.location != null)
      out.print(" location=\"" + XMLUtils.encode(this.location) + "\"");
    out.println(" />");
  }
}
