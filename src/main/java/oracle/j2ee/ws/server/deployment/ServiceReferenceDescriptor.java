/*
 * Holds one service-ref: its name, description and service interface read from the standard
 * descriptor's DOM, and its location read from the vendor mapping. The constructor fills the first
 * three and parseOrionXML fills the location. writeXML and writeOrionXML write them back in the
 * two forms, escaping every value with XMLUtils.encode.
 */
package oracle.j2ee.ws.server.deployment;

import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A service-ref from a deployment descriptor: its name and service interface. The location comes
 * from the vendor mapping descriptor.
 */
public class ServiceReferenceDescriptor
  extends AbstractDescribable
  implements XMLizable, Comparable
{
  private String serviceInterface;
  /**
   * Null until parseOrionXML runs, and still null when the mapping node has no location attribute.
   */
  private String location;

  /**
   * Reads service-ref-name, service-interface and description; the other children of a
   * service-ref (wsdl-file, port-component-ref ...) are not kept.
   */
  public ServiceReferenceDescriptor(Node parent)
    throws InstantiationException
  {
    NodeList nodes = parent.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      String nodeName = node.getNodeName();

      // When a child name repeats, the later element overwrites the earlier value.
      if (nodeName.equals("service-ref-name"))
        setName(XMLUtils.getStringValue(node));
      else if (nodeName.equals("service-interface"))
        this.serviceInterface = XMLUtils.getStringValue(node);
      else if (nodeName.equals("description"))
        setDescription(XMLUtils.getStringValue(node));
    }

    // Both checks run after the loop, so the subtags may come in any order.
    if (getName() == null)
      throw new InstantiationException("service-ref tag with missing service-ref-name subtag");

    if (this.serviceInterface == null)
      throw new InstantiationException("service-ref tag with missing service-interface subtag");
  }

  /**
   * Orders by name alone, so sorted descriptors come out by service-ref-name.
   */
  public int compareTo(Object other)
  {
    return getName().compareTo(((ServiceReferenceDescriptor)other).getName());
  }

  public void writeXML(PrintWriter out, String prefix)
  {
    out.println(prefix + "<service-ref>");
    if (getDescription() != null)
      out.println(prefix + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");
    out.println(prefix + "\t<service-ref-name>" + XMLUtils.encode(getName()) + "</service-ref-name>");
    out.println(prefix + "\t<service-interface>" + XMLUtils.encode(this.serviceInterface) + "</service-interface>");
    out.println(prefix + "</service-ref>");
  }

  /**
   * Reads the location of a service-ref-mapping; without one the location is null.
   */
  public void parseOrionXML(Node node)
    throws InstantiationException
  {
    this.location = XMLUtils.getNodeAttribute(node, "location");
  }

  public void writeOrionXML(PrintWriter out, String prefix)
  {
    out.print(prefix + "<service-ref-mapping name=\"" + XMLUtils.encode(getName()) + "\"");
    // Without a location the attribute is left out, so reading the output back with parseOrionXML
    // gives null again.
    if (this.location != null)
      out.print(" location=\"" + XMLUtils.encode(this.location) + "\"");
    out.println(" />");
  }
}
