/*
 * Holds an application client module's deployment configuration, reads it from the standard
 * descriptor and the server-specific mapping descriptor, and writes both back as XML. Environment
 * entries and EJB, service, resource, resource-environment and destination references live in a
 * J2EEContextConfigDelegate, and the add/remove/get methods forward to it; the icon, callback
 * handler and mail sessions are kept on this object. parseMainNode reads standard descriptor
 * elements and offers each node to the delegate first. parseDeploymentMainNode reads the mapping
 * descriptor and attaches each "*-mapping" node to an entry already declared under the same name,
 * so the standard descriptor must be parsed first for mappings to find their targets. writeXML and
 * writeOrionXML produce the two documents from this shared state.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.naming.memory.MapContext;
import com.dorbevel.server.J2EEComponent;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.server.ejb.deployment.EJBReferenceContainer;
import com.dorbevel.xml.XMLUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;

import oracle.j2ee.deployment.DeploymentMessages;
import oracle.j2ee.ws.server.deployment.ServiceReferenceContainer;
import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;
import oracle.oc4j.configuration.J2EEContextConfigDelegate;
import oracle.oc4j.configuration.J2EEContextDescriptor;

import org.w3c.dom.Node;

public class ApplicationClientArchive extends J2EEComponent
  implements ResourceReferenceContainer, EnvironmentEntryContainer, EJBReferenceContainer, ServiceReferenceContainer, J2EEContextDescriptor
{
  /**
   * Created in the constructor with this archive as its owner; every reference and
   * environment-entry list is stored and looked up through it.
   */
  private J2EEContextConfigDelegate m_configDelegate = null;
  private IconDescriptor icon;
  /**
   * Starts as an empty ArrayList; setMailSessions can replace it, and writeOrionXML checks for
   * null before writing it.
   */
  private List mailSessions = null;
  private String callbackHandler;

  public ApplicationClientArchive(String applicationName)
  {
    // With no naming context given, an in-memory MapContext is used.
    this(applicationName, new MapContext());
  }

  public ApplicationClientArchive(String applicationName, Context context)
  {
    this.m_configDelegate = new J2EEContextConfigDelegate(this);

    setName(applicationName);
    setContext(context);
    this.mailSessions = new ArrayList();
  }

  public void setMailSessions(List mailSessions) {
    this.mailSessions = mailSessions;
  }

  private void logNameNotFound(String tagName, String name) {
    DeploymentMessages.warningApplicationConfigHasNoMatchingEntry(tagName, name);
  }

  public void parseDeploymentMainNode(Node node)
    throws InstantiationException
  {
    String nodeName = node.getNodeName();

    // Every "*-mapping" branch follows one pattern: read the name attribute, look up the matching
    // declared entry and let it parse its runtime settings. A node without a name attribute is
    // skipped silently. A name with no declared entry only logs a warning and deployment
    // continues.
    if (nodeName.equals("env-entry-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        EnvironmentEntry entry = getEnvironmentEntry(name);

        if (entry != null)
          entry.parseOrionXML(node); else {
          logNameNotFound(nodeName, name);
        }
      }
    } else if (nodeName.equals("ejb-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        EJBReference entry = getEJBReference(name);

        if (entry != null)
          entry.parseOrionXML(node); else {
          logNameNotFound(nodeName, name);
        }
      }
    } else if (nodeName.equals("service-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        ServiceReferenceDescriptor ref = getServiceReference(name);

        if (ref != null)
          ref.parseOrionXML(node); else
          logNameNotFound(nodeName, name);
      }
    }
    else if (nodeName.equals("resource-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        ResourceReference entry = getResourceReference(name);

        if (entry != null)
          entry.parseOrionXML(node); else {
          logNameNotFound(nodeName, name);
        }
      }
    } else if (nodeName.equals("resource-env-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        ResourceEnvironmentReference entry = getResourceEnvironmentReference(name);

        if (entry != null)
          entry.parseOrionXML(node); else
          logNameNotFound(nodeName, name);
      }
    }
    else if (nodeName.equals("message-destination-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(node, "name");

      if (name != null) {
        DestinationReference entry = getDestinationReference(name);

        if (entry != null)
          entry.parseOrionXML(node); else {
          logNameNotFound(nodeName, name);
        }
      }
    } else if (nodeName.equals("mail-session")) {
      // A mail-session node is not matched against any declared entry; each one appends a new
      // MailSessionInfo, so duplicates are kept.
      addMailSession(new MailSessionInfo(node));
    } else {
      // Any element not handled here is passed to the superclass parser.
      super.parseDeploymentMainNode(node);
    }
  }

  /**
   * Synchronized so that concurrent additions to the shared list do not interleave.
   */
  public synchronized void addMailSession(MailSessionInfo info) {
    this.mailSessions.add(info);
  }

  public void parseMainNode(Node node)
    throws InstantiationException
  {
    // The delegate gets the node first; a true result means it consumed the node, such as an
    // environment entry or a reference declaration, and nothing else is done.
    if (this.m_configDelegate.parseNode(node)) {
      return;
    }

    String nodeName = node.getNodeName();

    if (nodeName.equals("icon")) {
      this.icon = new IconDescriptor(node);
    } else if (nodeName.equals("callback-handler")) {
      setCallbackHandler(XMLUtils.getStringValue(node));
    } else
      super.parseMainNode(node);
  }

  protected void verifyDocumentType(String document)
    throws InstantiationException
  {
    // The same class reads both descriptors, so either root name is accepted, compared without
    // case; any other root aborts parsing.
    if ((!(document.equalsIgnoreCase("application-client"))) && (!(document.equalsIgnoreCase("orion-application-client"))))
      throw new InstantiationException("Document-type of application-client expected");
  }

  public void addEnvironmentEntry(EnvironmentEntry entry)
  {
    this.m_configDelegate.addEnvironmentEntry(entry);
  }

  public void removeEnvironmentEntry(int index)
  {
    this.m_configDelegate.removeEnvironmentEntry(index);
  }

  public void addEJBReference(EJBReference ref)
  {
    this.m_configDelegate.addEJBReference(ref);
  }

  public void removeEJBReference(EJBReference ref)
  {
    this.m_configDelegate.removeEJBReference(ref);
  }

  public void addServiceReference(ServiceReferenceDescriptor ref)
  {
    this.m_configDelegate.addServiceReference(ref);
  }

  public void removeServiceReference(ServiceReferenceDescriptor ref)
  {
    this.m_configDelegate.removeServiceReference(ref);
  }

  public synchronized ServiceReferenceDescriptor getServiceReference(String name)
  {
    return this.m_configDelegate.getServiceReference(name);
  }

  public void addResourceReference(ResourceReference ref)
  {
    this.m_configDelegate.addResourceReference(ref);
  }

  public void addResourceEnvironmentReference(ResourceEnvironmentReference ref)
  {
    this.m_configDelegate.addResourceEnvironmentReference(ref);
  }

  public void addDestinationReference(DestinationReference ref)
  {
    this.m_configDelegate.addDestinationReference(ref);
  }

  public void removeResourceReference(ResourceReference ref)
  {
    this.m_configDelegate.removeResourceReference(ref);
  }

  public void removeResourceEnvironmentReference(ResourceEnvironmentReference ref)
  {
    this.m_configDelegate.removeResourceEnvironmentReference(ref);
  }

  public void removeDestinationReference(DestinationReference ref)
  {
    this.m_configDelegate.removeDestinationReference(ref);
  }

  public List getResourceReferences()
  {
    return this.m_configDelegate.getResourceReferences();
  }

  public List getResourceEnvironmentReferences()
  {
    return this.m_configDelegate.getResourceEnvironmentReferences();
  }

  public List getDestinationReferences()
  {
    return this.m_configDelegate.getDestinationReferences();
  }

  public List getEJBReferences()
  {
    return this.m_configDelegate.getEJBReferences();
  }

  public List getServiceReferences()
  {
    return this.m_configDelegate.getServiceReferences();
  }

  public List getEnvironmentEntries()
  {
    return this.m_configDelegate.getEnvironmentEntries();
  }

  public List getMailSessions() {
    return this.mailSessions;
  }

  protected void writeConfig(PrintWriter out)
    throws IOException
  {
    out.println("<?xml version=\"1.0\"?>");

    // The header declares the standard application-client document type before the body is
    // written.
    out.println("<!DOCTYPE application-client PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN\" " + "\"http://java.sun.com/dtd/application-client_1_3.dtd\">");

    out.println();

    writeXML(out, "");
  }

  public void writeXML(PrintWriter out, String prefix)
    throws IOException
  {
    out.println(prefix + "<application-client>");

    // A display-name element is always emitted, with "Unnamed" used when none is set.
    if (getDisplayName() != null)
      out.println(prefix + "\t<display-name>" + XMLUtils.encode(getDisplayName()) + "</display-name>");
    else {
      out.println(prefix + "\t<display-name>Unnamed</display-name>");
    }

    if (getDescription() != null) {
      out.println(prefix + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");

    }

    if (this.icon != null) {
      this.icon.writeXML(out, prefix + "\t");
    }

    // Elements are written in a fixed order: environment entries, resource refs, resource-env
    // refs, destination refs, EJB refs, service refs, then the callback handler.
    XMLUtils.writeAll(getEnvironmentEntries(), out, prefix + "\t");

    XMLUtils.writeAll(getResourceReferences(), out, prefix + "\t");

    XMLUtils.writeAll(getResourceEnvironmentReferences(), out, prefix + "\t");

    XMLUtils.writeAll(getDestinationReferences(), out, prefix + "\t");

    List ejbRefs = getEJBReferences();

    if (ejbRefs != null) {
      // Collections.sort reorders the returned list in place and needs its elements to be mutually
      // Comparable, otherwise it throws ClassCastException; sorting gives a stable output order
      // whatever the insertion order was.
      Collections.sort(ejbRefs);
      XMLUtils.writeAll(ejbRefs, out, prefix + "\t");
    }

    List serviceRefs = getServiceReferences();
    if (!(serviceRefs.isEmpty())) {
      Collections.sort(serviceRefs);
      XMLUtils.writeAll(serviceRefs, out, "\t");
    }

    if (this.callbackHandler != null) {
      out.println(prefix + "\t<callback-handler>" + XMLUtils.encode(this.callbackHandler) + "</callback-handler>");
    }

    out.println(prefix + "</application-client>");
  }

  protected void writeOrionConfig(PrintWriter out)
    throws IOException
  {
    out.println("<?xml version=\"1.0\"?>");
    out.println();

    writeOrionXML(out, "");
  }

  public void writeOrionXML(PrintWriter out, String prefix)
    throws IOException
  {
    // Root element carrying schema version 10.0 as attributes; the child mappings follow at one
    // extra tab of indentation.
    out.println(prefix + "<orion-application-client xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"http://xmlns.oracle.com/oracleas/schema/orion-application-client-10_0.xsd\" " + " schema-major-version=\"" + "10" + "\" " + "schema-minor-version=\"" + "0" + "\" " + " >");

    List entries = getEnvironmentEntries();

    for (int i = 0; i < entries.size(); i++) {
      EnvironmentEntry entry = (EnvironmentEntry)entries.get(i);

      // Only entries with a runtime value have a mapping to write; entries without one are left
      // out of this document entirely.
      if (entry.hasRuntimeValue()) {
        entry.writeOrionXML(out, prefix + "\t");
      }
    }

    List ejbRefs = getEJBReferences();

    if (!(ejbRefs.isEmpty())) {
      for (int i = 0; i < ejbRefs.size(); i++) {
        EJBReference ref = (EJBReference)ejbRefs.get(i);

        ref.writeOrionXML(out, prefix + "\t");
      }
    }

    List serviceRefs = getServiceReferences();

    if (!(serviceRefs.isEmpty())) {
      for (int i = 0; i < serviceRefs.size(); i++) {
        ServiceReferenceDescriptor ref = (ServiceReferenceDescriptor)serviceRefs.get(i);

        ref.writeOrionXML(out, prefix + "\t");
      }
    }

    List resourceReferences = getResourceReferences();
    // One iterator variable is reused by the resource, resource-environment, destination and
    // mail-session loops below.
    Iterator i;
    if (!(resourceReferences.isEmpty())) {
      for (i = resourceReferences.iterator(); i.hasNext(); ) {
        ResourceReference ref = (ResourceReference)i.next();
        ref.writeOrionXML(out, prefix + "\t");
      }

    }

    List resourceEnvReferences = getResourceEnvironmentReferences();
    if (!(resourceEnvReferences.isEmpty())) {
      for (i = resourceEnvReferences.iterator(); i.hasNext(); ) {
        ResourceEnvironmentReference ref = (ResourceEnvironmentReference)i.next();
        ref.writeOrionXML(out, prefix + "\t");
      }

    }

    List destinationRefs = getDestinationReferences();
    if (!(destinationRefs.isEmpty())) {
      for (i = destinationRefs.iterator(); i.hasNext(); ) {
        DestinationReference ref = (DestinationReference)i.next();
        ref.writeOrionXML(out, prefix + "\t");
      }

    }

    // Guarded because setMailSessions may have stored null.
    if (this.mailSessions != null) {
      for (i = this.mailSessions.iterator(); i.hasNext(); ) {
        MailSessionInfo element = (MailSessionInfo)i.next();
        element.writeXML(out, prefix + "\t");
      }
    }

    out.println(prefix + "</orion-application-client>");
  }

  public String getName()
  {
    String name = super.getName();

    // Gives a readable fallback name when none was set, so callers never receive null here.
    return ((name != null) ? name : "Generic Client-jar");
  }

  private EJBReference getEJBReference(String name)
  {
    return this.m_configDelegate.getEJBReference(name);
  }

  private ResourceReference getResourceReference(String name)
  {
    return this.m_configDelegate.getResourceReference(name);
  }

  private ResourceEnvironmentReference getResourceEnvironmentReference(String name)
  {
    return this.m_configDelegate.getResourceEnvironmentReference(name);
  }

  private DestinationReference getDestinationReference(String name)
  {
    return this.m_configDelegate.getDestinationReference(name);
  }

  protected String getDefaultDeploymentSubname()
  {
    return "META-INF";
  }

  protected String getAssemblyDescriptorPath()
  {
    // The assembly descriptor path is relative to the archive root, while the deployment
    // descriptor path below is a bare file name.
    return "META-INF/application-client.xml";
  }

  public String getDeploymentDescriptorPath()
  {
    return "orion-application-client.xml";
  }

  private EnvironmentEntry getEnvironmentEntry(String name)
  {
    return this.m_configDelegate.getEnvironmentEntry(name);
  }

  public String getCallbackHandler()
  {
    return this.callbackHandler;
  }

  /**
   * Private: the callback handler is set only from the callback-handler element while parsing.
   */
  private void setCallbackHandler(String callbackHandler)
  {
    this.callbackHandler = callbackHandler;
  }
}
