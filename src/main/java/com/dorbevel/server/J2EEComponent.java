package com.dorbevel.server;

import com.dorbevel.util.AbstractDescribable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.j2ee.util.TraceLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A deployable component read from its standard (assembly) descriptor and its deployment
 * descriptor. Subclasses take the root elements' children in parseMainNode and
 * parseDeploymentMainNode.
 */
public abstract class J2EEComponent
  extends AbstractDescribable
{
  private static final Logger m_logger = TraceLogger.getLogger(J2EEComponent.class);

  private Context context;

  public void setContext(Context context)
  {
    this.context = context;
  }

  /**
   * Parses the descriptor in data[offset, offset + length): the root's name must suit
   * verifyDocumentType, then each child element goes to parseMainNode, or to
   * parseDeploymentMainNode for the deployment descriptor. DTDs named by the document are not
   * fetched.
   */
  public void init(byte[] data, int offset, int length, boolean deployment)
    throws InstantiationException, IOException, SAXException
  {
    DocumentBuilder builder;

    try
    {
      // The factory defaults apply: it neither validates nor is namespace aware, so node names
      // keep their prefixes as written.
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      throw new InstantiationException(e.getMessage());
    }

    // Every external entity, DTDs included, reads as empty. Parsing needs no network, and an
    // outside entity adds no content.
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

    // A malformed document throws SAXException before any subclass method runs.
    Element root = builder.parse(new ByteArrayInputStream(data, offset, length)).getDocumentElement();

    // This runs before any child is handed on, so a wrong root stops parsing before a subclass
    // sees any element.
    verifyDocumentType(root.getNodeName());

    NodeList nodes = root.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);

      // Text, whitespace and comments between elements are skipped. Only the root's direct
      // children are dispatched here.
      if (node.getNodeType() != Node.ELEMENT_NODE)
        continue;

      if (deployment)
        parseDeploymentMainNode(node);
      else
        parseMainNode(node);
    }
  }

  protected abstract void verifyDocumentType(String document)
    throws InstantiationException;

  /**
   * Takes the standard descriptor's elements no subclass handled: they are skipped.
   */
  public void parseMainNode(Node node)
    throws InstantiationException
  {
    m_logger.log(Level.FINE, "Ignoring unknown tag " + node.getNodeName() + " in " + getName());
  }

  /**
   * Takes the deployment descriptor's elements no subclass handled: they are skipped.
   */
  public void parseDeploymentMainNode(Node node)
    throws InstantiationException
  {
    m_logger.log(Level.FINE, "Ignoring unknown deployment tag " + node.getNodeName() + " in " + getName());
  }

  /** Writes the whole standard descriptor. */
  protected abstract void writeConfig(PrintWriter out)
    throws IOException;

  /** Writes the whole deployment descriptor. */
  protected abstract void writeOrionConfig(PrintWriter out)
    throws IOException;

  /** The folder of the archive that holds the descriptors. */
  protected abstract String getDefaultDeploymentSubname();

  /** The standard descriptor's path in the archive. */
  protected abstract String getAssemblyDescriptorPath();

  /** The deployment descriptor's path, relative to the default deployment subname. */
  public abstract String getDeploymentDescriptorPath();
}
