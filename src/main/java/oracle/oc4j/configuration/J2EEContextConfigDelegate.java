/*
 * Keeps the naming-environment declarations of one deployment component in six lists, one per kind
 * of reference, and reports each change to the owning describable as a property change event.
 * parseNode is the entry point from descriptor parsing: it maps an element name to a reference
 * object and hands it to the matching add method, while display-name and description go straight
 * to the describable. Each list stays null until its first add, and each list getter turns null
 * into an empty list. The add, remove and lookup methods synchronize on this delegate; parseNode
 * and clear do not.
 */
package oracle.oc4j.configuration;

import com.dorbevel.server.deployment.DestinationReference;
import com.dorbevel.server.deployment.EnvironmentEntry;
import com.dorbevel.server.deployment.ResourceEnvironmentReference;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;

import org.w3c.dom.Node;

public class J2EEContextConfigDelegate {
  /**
   * Receives every property change event, and the display name and description that parseNode
   * reads; it is only set by the constructor.
   */
  private AbstractDescribable m_describable;

  /**
   * Created by addEnvironmentEntry on first use and set back to null by clear, like the five lists
   * below.
   */
  private List m_environmentEntries;
  private List m_ejbReferences;
  private List m_resourceReferences;
  private List m_resourceEnvironmentReferences;
  private List m_destinationReferences;
  private List m_serviceReferences;

  public J2EEContextConfigDelegate(AbstractDescribable describable) {
    m_describable = describable;
  }

  /**
   * Appends without checking for a duplicate name, so two entries with one name can coexist and
   * getEnvironmentEntry returns the earlier one; the event carries null as old value and the entry
   * as new value.
   */
  public synchronized void addEnvironmentEntry(EnvironmentEntry entry) {
    if (m_environmentEntries == null)
      m_environmentEntries = new ArrayList();
    m_environmentEntries.add(entry);
    m_describable.firePropertyChangeEvent("environmentEntries", null, entry);
  }

  /**
   * Removes by index rather than by object, so pos must be a valid index into a list already
   * created by addEnvironmentEntry; the removed entry becomes the event's old value.
   */
  public synchronized void removeEnvironmentEntry(int pos) {
    m_describable.firePropertyChangeEvent("environmentEntries",
      m_environmentEntries.remove(pos), null);
  }

  public synchronized List getEnvironmentEntries() {
    // Returns the live list rather than a copy, so changes made through it fire no event; before
    // the first add it returns the shared immutable empty list.
    return m_environmentEntries == null ? Collections.EMPTY_LIST : m_environmentEntries;
  }

  public synchronized EnvironmentEntry getEnvironmentEntry(String name) {
    if (m_environmentEntries == null)
      return null;

    // Linear scan in insertion order that returns the first entry whose name equals the argument;
    // a null argument matches nothing and yields null.
    for (Iterator it = m_environmentEntries.iterator(); it.hasNext(); ) {
      EnvironmentEntry entry = (EnvironmentEntry) it.next();
      if (entry.getName().equals(name))
        return entry;
    }
    return null;
  }

  /**
   * Both remote and local EJB references end up in this one list under the ejbReferences event
   * name.
   */
  public synchronized void addEJBReference(EJBReference reference) {
    if (m_ejbReferences == null)
      m_ejbReferences = new ArrayList();
    m_ejbReferences.add(reference);
    m_describable.firePropertyChangeEvent("ejbReferences", null, reference);
  }

  public synchronized void removeEJBReference(EJBReference reference) {
    if (m_ejbReferences == null)
      return;
    // The event fires only when List.remove reports that the reference was actually present.
    if (m_ejbReferences.remove(reference))
      m_describable.firePropertyChangeEvent("ejbReferences", reference, null);
  }

  public synchronized List getEJBReferences() {
    return m_ejbReferences == null ? Collections.EMPTY_LIST : m_ejbReferences;
  }

  public synchronized EJBReference getEJBReference(String name) {
    if (m_ejbReferences == null)
      return null;
    for (Iterator it = m_ejbReferences.iterator(); it.hasNext(); ) {
      EJBReference reference = (EJBReference) it.next();
      if (reference.getName().equals(name))
        return reference;
    }
    return null;
  }

  public synchronized void addResourceReference(ResourceReference resourceReference) {
    if (m_resourceReferences == null)
      m_resourceReferences = new ArrayList();
    m_resourceReferences.add(resourceReference);
    m_describable.firePropertyChangeEvent("resourceReferences", null, resourceReference);
  }

  public synchronized void removeResourceReference(ResourceReference reference) {
    if (m_resourceReferences == null)
      return;
    // The result of remove is not checked, so the event fires even when the reference was not in
    // the list.
    m_resourceReferences.remove(reference);
    m_describable.firePropertyChangeEvent("resourceReferences", reference, null);
  }

  public synchronized List getResourceReferences() {
    return m_resourceReferences == null ? Collections.EMPTY_LIST : m_resourceReferences;
  }

  public synchronized ResourceReference getResourceReference(String name) {
    if (m_resourceReferences == null)
      return null;
    for (Iterator it = m_resourceReferences.iterator(); it.hasNext(); ) {
      ResourceReference ref = (ResourceReference) it.next();
      if (ref.getName().equals(name))
        return ref;
    }
    return null;
  }

  public synchronized void addResourceEnvironmentReference(ResourceEnvironmentReference resourceEnvironmentReference) {
    if (m_resourceEnvironmentReferences == null)
      m_resourceEnvironmentReferences = new ArrayList();
    m_resourceEnvironmentReferences.add(resourceEnvironmentReference);
    m_describable.firePropertyChangeEvent("resourceEnvironmentReferences", null, resourceEnvironmentReference);
  }

  public synchronized void removeResourceEnvironmentReference(ResourceEnvironmentReference reference) {
    if (m_resourceEnvironmentReferences == null)
      return;
    m_resourceEnvironmentReferences.remove(reference);
    m_describable.firePropertyChangeEvent("resourceEnvironmentReferences", reference, null);
  }

  public synchronized List getResourceEnvironmentReferences() {
    return m_resourceEnvironmentReferences == null ? Collections.EMPTY_LIST : m_resourceEnvironmentReferences;
  }

  public synchronized ResourceEnvironmentReference getResourceEnvironmentReference(String name) {
    if (m_resourceEnvironmentReferences == null)
      return null;
    for (Iterator it = m_resourceEnvironmentReferences.iterator(); it.hasNext(); ) {
      ResourceEnvironmentReference ref = (ResourceEnvironmentReference) it.next();
      if (ref.getName().equals(name))
        return ref;
    }
    return null;
  }

  public synchronized void addDestinationReference(DestinationReference destinationReference) {
    if (m_destinationReferences == null)
      m_destinationReferences = new ArrayList();
    m_destinationReferences.add(destinationReference);
    m_describable.firePropertyChangeEvent("destinationReferences", null, destinationReference);
  }

  public synchronized void removeDestinationReference(DestinationReference reference) {
    if (m_destinationReferences == null)
      return;
    m_destinationReferences.remove(reference);
    m_describable.firePropertyChangeEvent("destinationReferences", reference, null);
  }

  public synchronized List getDestinationReferences() {
    return m_destinationReferences == null ? Collections.EMPTY_LIST : m_destinationReferences;
  }

  public synchronized DestinationReference getDestinationReference(String name) {
    if (m_destinationReferences == null)
      return null;
    for (Iterator it = m_destinationReferences.iterator(); it.hasNext(); ) {
      DestinationReference ref = (DestinationReference) it.next();
      if (ref.getName().equals(name))
        return ref;
    }
    return null;
  }

  public synchronized void addServiceReference(ServiceReferenceDescriptor serviceReference) {
    if (m_serviceReferences == null)
      m_serviceReferences = new ArrayList();
    m_serviceReferences.add(serviceReference);
    m_describable.firePropertyChangeEvent("serviceReferences", null, serviceReference);
  }

  public synchronized void removeServiceReference(ServiceReferenceDescriptor reference) {
    if (m_serviceReferences == null)
      return;
    m_serviceReferences.remove(reference);
    m_describable.firePropertyChangeEvent("serviceReferences", reference, null);
  }

  public synchronized List getServiceReferences() {
    return m_serviceReferences == null ? Collections.EMPTY_LIST : m_serviceReferences;
  }

  public synchronized ServiceReferenceDescriptor getServiceReference(String name) {
    if (m_serviceReferences == null)
      return null;
    for (Iterator it = m_serviceReferences.iterator(); it.hasNext(); ) {
      ServiceReferenceDescriptor ref = (ServiceReferenceDescriptor) it.next();
      if (ref.getName().equals(name))
        return ref;
    }
    return null;
  }

  /**
   * Returns true when the element name is one of the handled names and false otherwise, leaving
   * other elements to the caller. For example, an ejb-local-ref node becomes an EJBReference built
   * with true and an ejb-ref node one built with false, and both go into the same ejbReferences
   * list. Names are compared exactly, so a different case or a namespace prefix makes an element
   * unrecognized.
   */
  public boolean parseNode(Node node) throws InstantiationException {
    boolean recognized = true;
    String name = node.getNodeName();

    // Each branch that builds a reference goes through the synchronized add method, so the
    // matching property change event also fires while parsing.
    if (name.equals("display-name"))
      m_describable.setDisplayName(XMLUtils.getStringValue(node));
    else if (name.equals("description"))
      m_describable.setDescription(XMLUtils.getStringValue(node));
    else if (name.equals("env-entry"))
      addEnvironmentEntry(new EnvironmentEntry(node));
    else if (name.equals("ejb-ref"))
      addEJBReference(new EJBReference(node, false));
    else if (name.equals("ejb-local-ref"))
      addEJBReference(new EJBReference(node, true));
    else if (name.equals("resource-ref"))
      addResourceReference(new ResourceReference(node));
    else if (name.equals("resource-env-ref"))
      addResourceEnvironmentReference(new ResourceEnvironmentReference(node));
    else if (name.equals("message-destination-ref"))
      addDestinationReference(new DestinationReference(node));
    else if (name.equals("service-ref"))
      addServiceReference(new ServiceReferenceDescriptor(node));
    else
      recognized = false;

    return recognized;
  }

  /**
   * Nulls the lists without firing change events and without locking.
   */
  public void clear() {
    // Afterwards every list getter returns the empty list and the next add starts a new list;
    // lists returned earlier by the getters keep their contents.
    m_environmentEntries = null;
    m_ejbReferences = null;
    m_resourceReferences = null;
    m_resourceEnvironmentReferences = null;
    m_destinationReferences = null;
    m_serviceReferences = null;
  }
}
