package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLizable;

import java.io.Serializable;

/**
 * A resource-env-ref from a deployment descriptor. Its type is kept as the target class, and an
 * optional location comes from the vendor mapping descriptor.
 */
public class ResourceEnvironmentReference
  extends InjectableReference
  implements XMLizable, Serializable
{
  protected Object value;
  protected String location;
  
  /**
   *  Constructor that allows to create just a named environment
   *
   * @param   name        name of the environment
   * @param   type        type of the resource environment
   */
  public ResourceEnvironmentReference(String name, String type)
    throws InstantiationException
  {
    setName(name);
    setTargetClass(type);
  }
  
  public ResourceEnvironmentReference()
  {
  }
  
  public ResourceEnvironmentReference(org.w3c.dom.Node parent)
    throws InstantiationException
  {
    org.w3c.dom.NodeList nodes = parent.getChildNodes();

    if (nodes != null)
    {
      for (int i = 0; i < nodes.getLength(); i++)
      {
        org.w3c.dom.Node node = nodes.item(i);
        String nodeName = node.getNodeName();
        // Comment and ID nodes are skipped; every other child must be a known tag or an
        // injection-target.
        if (!com.dorbevel.xml.XMLUtils.isCommentOrID(nodeName))
        {
          String value = com.dorbevel.xml.XMLUtils.getStringValue(node);

          if (nodeName.equals("resource-env-ref-name"))
            setName(value);
          else if (nodeName.equals("description"))
            setDescription(value);
          else if (nodeName.equals("resource-env-ref-type"))
          {
            setTargetClass(value);
          }
          else if (!parseInjectionTarget(node))
            throw new InstantiationException("Unknown resource-env-ref" +
                                             " tag: "    +
                                             nodeName    +
                                             "");
        }
      }
    }

    // Name and type are required; only their absence is checked, so empty text is accepted, and
    // unlike env-entry any type name is allowed.
    if (getName() == null)
      throw new InstantiationException("resource-env-ref tag with missing " +
                                       "resource-env-ref-name subtag");

    if (getTargetClass() == null)
      throw new InstantiationException("resource-env-ref tag with missing " +
                                       "resource-env-ref-type subtag");
  }
  
  /**
   * Returns the location the environment is bound to
   */
  public java.lang.String getLocation()
  {
     return location;
  }
  
  /**
   * Returns the type of the environment
   */
  public String getType()
  {
    return getTargetClass();  
  }
  
  /**
   * Sets the location the environment is bound to
   */
  public void setLocation(String location)
  {
    String oldLocation = this.location;
    this.location = location;
    firePropertyChangeEvent("location", oldLocation, location);
  }
  
  /**
   * Writes the Deployment Descriptor member in a xml
   * format onto the stream
   *
   * @param   out  the stream to use for writing to
   */
  public void writeXML(java.io.PrintWriter out, String indention)
  {
    out.println(indention + "<resource-env-ref>");
    if(getDescription() != null)
      out.println(indention + "\t<description>" + com.dorbevel.xml.XMLUtils.encode(getDescription()) + "</description>");
    if(getName() != null)
      out.println(indention + "\t<resource-env-ref-name>" + com.dorbevel.xml.XMLUtils.encode(getName()) + "</resource-env-ref-name>");
    else
      out.println(indention + "\t<resource-env-ref-name>unnamed</resource-env-ref-name>");
    // A missing type is written as javax.sql.DataSource.
    if(getTargetClass() != null)
      out.println(indention + "\t<resource-env-ref-type>" + com.dorbevel.xml.XMLUtils.encode(getTargetClass()) + "</resource-env-ref-type>");  
    else 
      out.println(indention + "\t<resource-env-ref-type>javax.sql.DataSource</resource-env-ref-type>");  
    writeInjectableXML(out, indention + "\t");
    out.println(indention + "</resource-env-ref>");
  }

  /**
   * Fills the DeploymentMember with a Node made by an
   * orion_ejb_jar.xml.
   *
   * @param   parent  the DOM to take the parameter from
   */
  public void parseOrionXML(org.w3c.dom.Node parent)
    throws InstantiationException
  {
    // The location attribute is optional; when absent it stays null, and writeOrionXML then leaves
    // the attribute out.
    location = com.dorbevel.xml.XMLUtils.getNodeAttribute(parent, "location");
  }

  /**
   * Writes the DeploymentMember in an orion_ejb_jar.xml format
   * onto a print stream
   *
   * @param   out  the stream to use for printing onto it
   */
  public void writeOrionXML(java.io.PrintWriter out, String indention)
  {
    // The element is always self-closing, with the location attribute only when one is set.
    out.print(indention + "<resource-env-ref-mapping name=\"" + com.dorbevel.xml.XMLUtils.encode(getName()) + "\"");
    if (location != null)
      out.print(" location=\"" + com.dorbevel.xml.XMLUtils.encode(location) + "\"");
    out.println(" />");
  }
  
  public Object getValue() throws InstantiationException
  {
    return value;
  }

  /**
   * Returns a string representation of the member
   *
   * @see  java.lang.String
   */
  public String toString()
  {
    // The location is not included.
    StringBuffer buf = new StringBuffer();
    
    buf.append("resource-env-ref      : ");
    buf.append("\n");
    buf.append("  name      : ");
    buf.append(getName());
    buf.append("\n");
    buf.append("  type      : ");
    buf.append(getType());
    buf.append("\n");
    buf.append("  description      : ");
    buf.append(getDescription());
    buf.append("\n");
    
    return buf.toString();
  }

}
